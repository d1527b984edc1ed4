/*
 * Sticker and stamp picker with three fixed tabs (history, message, kirakira) and then one tab per
 * sticker set in the catalog shared through ImageEditorActivity.stickerLoader, each page a
 * StampGridFragment. A chosen item is returned either as a bundled drawable found by name or as a
 * downloaded sticker whose bitmap is cached in the application object. Download work talks to the
 * UI through handler, whose messages carry a command code in arg1 and a position in arg2: show or
 * hide progress, report failure, finish a download, ask to download, or save the last tab.
 * progressLock guards progressDialog, which is shared by showProgressDialog, dismissProgressDialog
 * and the progress runnable posted by downloadListener. cancelDownload, called from onPause, stops
 * the catalog and detaches its listener.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.app.camera.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter.StampRowHolder;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.catalog.StickerCatalog;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampItem;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampTapType;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.nhn.android.sticker.download.StickerDownloadListener;

import java.io.File;
import java.util.ArrayList;

public class StampFragmentTabsPager extends BaseFragmentActivity {
	static final String					TAG					= StampFragmentTabsPager.class.getSimpleName();
	TabHost								tabHost;
	ViewPager							viewPager;
	StampTabsAdapter					tabsAdapter;
	/**
	 * Static, so it survives across instances of this activity in the same process.
	 */
	static StampTapType					currentStampType;

	// History effects
	public static final ArrayList<StampItem>	recentStamps		= new ArrayList<StampItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Three fixed tabs come first, so sticker set i sits at tab i + 3; stampTabOffset likewise
		// maps set i to StampTapType.values()[i + 3], which needs at least 3 + set count enum
		// constants.
		tabOffset = TAB_SIZE;
		stampTabOffset = 3;
		setContentView(R.layout.camera_brush_tab_layout);
		ImageView tv = (ImageView) findViewById(R.id.deco_title_text);
		tv.setImageResource(R.drawable.title_sticker);
		gridHeight = getIntent().getIntExtra("gridHeight", -1);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		thumbWidth = AppUtils.dipToPx(getResources(), 49.0f);
		thumbHeight = AppUtils.dipToPx(getResources(), 35.0f);

		// Registered before any tab is added, so it runs after each indicator joins the tab
		// widget; the 49 x 35 dp params set here replace whatever params the indicator brought,
		// including the ones set on sticker icons below.
		tabHost.getTabWidget().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				child.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
			}
		});

		viewPager = (ViewPager) findViewById(R.id.pager);

		tabsAdapter = new StampTabsAdapter(this, tabHost, viewPager, handler);
		tabsAdapter.addTab(tabHost.newTabSpec(StampTapType.HISTORY.toString())
				.setIndicator(createTabIcon(R.drawable.camera_selector_stamp_tab_btn_src_1)),
				StampGridFragment.class, createArguments(StampTapType.HISTORY, gridHeight));
		tabsAdapter.addTab(tabHost.newTabSpec(StampTapType.MESSAGE.toString())
				.setIndicator(createTabIcon(R.drawable.camera_selector_stamp_tab_btn_src_2)),
				StampGridFragment.class, createArguments(StampTapType.MESSAGE, gridHeight));
		tabsAdapter.addTab(tabHost.newTabSpec(StampTapType.KIRAKIRA.toString())
				.setIndicator(createTabIcon(R.drawable.camera_selector_stamp_tab_btn_src_3)),
				StampGridFragment.class, createArguments(StampTapType.KIRAKIRA, gridHeight));

		StampTapType[] cateType = StampTapType.values();

		// add sticker categories
		if (ImageEditorActivity.stickerLoader == null) {
			String stickerPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "stickers";
			ImageEditorActivity.stickerLoader = new StickerCatalog(stickerPath);
			ImageEditorActivity.stickerLoader.load(false);
		}
		int size = ImageEditorActivity.stickerLoader.getCount();
		int width = 98;
		int height = 71;

		// The loop stops at the first set lacking either thumbnail, so no later set gets a tab
		// even if its thumbnails exist.
		for (int i = 0; i < size; ++i) {
			Drawable d = ImageEditorActivity.stickerLoader.getThumbnail(i, false);
			Drawable d2 = ImageEditorActivity.stickerLoader.getThumbnail(i, true);
			if (d == null || d2 == null) {
				break;
			}

			StateListDrawable dr = new StateListDrawable();
			// Unselected tabs show the thumbnail fetched with true and the selected tab shows the
			// one fetched with false.
			dr.addState(new int[] { -android.R.attr.state_selected }, d2);
			dr.addState(new int[] { android.R.attr.state_selected }, d);
			ImageView iv = new ImageView(this);
			iv.setBackgroundDrawable(dr);
			iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));

			// Example: set 0 becomes a tab tagged with values()[3] at tab position 3.
			tabsAdapter.addTab(
					tabHost.newTabSpec(cateType[stampTabOffset + i].toString()).setIndicator(iv),
					StampGridFragment.class,
					createArguments(cateType[stampTabOffset + i], gridHeight));
		}

		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //$NON-NLS-1$
		}
		currentStampType = (StampTapType) getIntent().getSerializableExtra("stampTapType");
		StampTapType tapType = currentStampType;
		if (tapType == null && currentStampType == null) {
			// Default to the message category
			currentStampType = StampTapType.MESSAGE;
			tabHost.setCurrentTab(1);
		} else {
			if (tapType != null) {
				currentStampType = tapType;
			}
			// Without a "stampTapType" extra, MESSAGE at tab 1 is used; otherwise the type's
			// tabIndex is selected only when the adapter holds a tab for it, so a sticker-set type
			// whose set got no tab leaves the current selection unchanged.
			int index = tabsAdapter.findTabIndex(tapType);
			if (index >= 0) {
				tabHost.setCurrentTab(currentStampType.tabIndex);
			}
		}
		// MSG_RESTORE_STATE writes the last tab through this manager.
		stickerManager = SettingsManager.getInstance(getApplicationContext());

	}

	@Override
	protected void onPause() {
		// Stops the catalog download and drops its listener before the activity leaves the
		// foreground.
		cancelDownload();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any progress dialog left over from before the pause.
		dismissProgressDialog();
	}

	private static Bundle createArguments(StampTapType type, int gridHeight) {
		Bundle b = new Bundle();
		b.putSerializable("stampTapType", type);
		b.putInt("gridHeight", gridHeight);
		return b;
	}

	public void onClickItem(View v) {
		boolean returnSelected = false;
		StampRowHolder holder = (StampRowHolder) ((View) v.getParent().getParent()).getTag();
		if (holder == null || holder.images == null || holder.stamps == null) {
			return;
		}
		StampItem item = null;
		for (int i = 0; i < holder.images.length; i++) {
			if (v == holder.images[i]) {
				item = holder.stamps[i];
				break;
			}
		}
		if (item == null) {
			return;
		}
		Intent intent = new Intent();
		// A nonzero type is a bundled stamp: the text before the last "_thum" in the thumbnail
		// name is the drawable name, so "heart_thum" gives "heart", and getIdentifier yields 0
		// when no such drawable exists.
		if (item.type != 0) {
			Resources r = this.getResources();
			String itemName = item.thumbName.substring(0, item.thumbName.lastIndexOf("_thum", item.thumbName.length()));
			int resId = r.getIdentifier(itemName, "drawable", getApplicationInfo().packageName);
			intent.putExtra("stampTapType", currentStampType);
			intent.putExtra("is_downloaded_sticker", false);
			intent.putExtra("selected_item_name", itemName);
			intent.putExtra("selected_stamp_resource_id", resId);
			returnSelected = true;
		} else {
			// For a downloaded sticker the intent carries only the name and size; the bitmap is
			// cached in the application under that name, and a bitmap that fails to load returns
			// nothing and keeps the picker open.
			String stickerName = item.stickerInfo.getStickerName();
			Bitmap bitmap = ImageEditorActivity.stickerLoader.loadBitmap(stickerName);

			intent.putExtra("stampTapType", currentStampType);
			intent.putExtra("is_downloaded_sticker", true);
			intent.putExtra("selected_item_name", stickerName);
			if (bitmap != null) {
				intent.putExtra("selected_item_width", bitmap.getWidth());
				intent.putExtra("selected_item_height", bitmap.getHeight());
				Controller app = (Controller) getApplicationContext();
				if (app != null) {
					app.cacheStampBitmap(stickerName, bitmap);
				}
				returnSelected = true;
			}
		}
		if (returnSelected) {
			if (recentStamps != null) {
				// Newest first, with no cap and repeats kept.
				recentStamps.add(0, item);
			}
			if (getParent() == null) {
				setResult(ImageEditorActivity.RESULT_OK, intent);
			} else {
				getParent().setResult(ImageEditorActivity.RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("stampTapType", currentStampType);
		if (getParent() == null) {
			setResult(ImageEditorActivity.RESULT_CANCELED, intent);
		} else {
			getParent().setResult(ImageEditorActivity.RESULT_CANCELED, intent);
		}
		super.onBackPressed();
	}

	private ImageView createTabIcon(int iconResId) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(iconResId);
		return imageView;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Dismissing commits a fragment transaction, which the fragment manager rejects once state
		// has been saved, so it is done first.
		dismissProgressDialog();
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabHost.getCurrentTabTag()); //$NON-NLS-1$
	}

	/**
	 * Compared against msg.arg1, not msg.what.
	 */
	static final int MSG_SHOW_PROGRESS = 1;
	static final int MSG_DISMISS_PROGRESS = 2;
	static final int MSG_DOWNLOAD_FAILED = 3;
	static final int MSG_COMPLETED = 4;
	static final int MSG_DOWNLOAD = 5;
	static final int MSG_RESTORE_STATE = 6;
	int				tabOffset;
	int				stampTabOffset;
	SettingsManager stickerManager;
	int				thumbWidth;
	int				thumbHeight;
	static final int TAB_SIZE = 3;

	DownloadProgressDialog	progressDialog;
	/**
	 * Guards progressDialog, which is read and replaced from show, dismiss and posted progress
	 * updates.
	 */
	Object					progressLock		= new Object();
	int						gridHeight;

	/**
	 * Created while the activity is built, so messages and posted runnables run on that thread's
	 * looper, the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.arg1 == MSG_DISMISS_PROGRESS) {
				dismissProgressDialog();
			} else if (msg.arg1 == MSG_SHOW_PROGRESS) {
				showProgressDialog();
			} else if (msg.arg1 == MSG_DOWNLOAD_FAILED) {
				Toast.makeText(StampFragmentTabsPager.this, R.string.download_sticker_not_complete_error, Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == MSG_COMPLETED) {
				tabsAdapter.notifyDataSetChanged();
				// arg2 is a sticker set index; adding the offset gives its tab, so set 2 opens tab
				// 5.
				tabHost.setCurrentTab(msg.arg2 + tabOffset);
			} else if (msg.arg1 == MSG_DOWNLOAD) {
				// Here arg2 is a tab position; subtracting the offset gives the set index for the
				// catalog and the confirm dialog, so tab 4 means set 1. Without a network, an
				// error dialog is shown instead.
				if (ImageEditorActivity.stickerLoader.hasItem(msg.arg2 - tabOffset)) {
					if (NetworkHelper.getInstance(StampFragmentTabsPager.this)
							.isNetworkAvailable()) {
						if (ImageEditorActivity.stickerLoader.hasItem(msg.arg2 - tabOffset)) {
							DownloadConfirmDialog.newInstance(msg.arg2 - tabOffset)
									.show(getSupportFragmentManager(), "dialog");
						}
					} else {
						ConfirmDialog.newInstance(R.string.download_sticker_network_error)
								.show(getSupportFragmentManager(), "errorDialog");
					}
				}
			} else if (msg.arg1 == MSG_RESTORE_STATE) {
				// Sticker tabs are saved by set name, and fixed tabs or sets with no name by
				// decimal position: tab 1 is saved as "1", tab 4 as the name of set 1.
				Logger.debug(TAG, "tabPos: " + msg.arg2);
				String key = null;
				if (msg.arg2 >= TAB_SIZE) {
					int pos = msg.arg2 - TAB_SIZE;
					key = ImageEditorActivity.stickerLoader.getStickerName(pos);
				}
				if (TextUtils.isEmpty(key)) {
					key = String.format("%d", msg.arg2);
				}
				stickerManager.getPreferences().putLastStampTab(key);
			}
		}
	};

	/**
	 * Set by cancelDownload; volatile so a write on one thread is seen by reads on others.
	 */
	volatile boolean		paused	= false;
	StickerDownloadListener	downloadListener	= new StickerDownloadListener() {

									@Override
									public final void onDownloadStarted() {
										Logger.debug(TAG, "pwe  whenStickerSetDownloadStarted");
									}

									@Override
									public final void onDownloadProgress(final int current, final int total) {
										Logger.debug(TAG, "pwe whenStickerSetDownloadProgress - current : "
												+ current + ", all : " + total);
										// Dialog changes are posted to handler so they run on its
										// thread whichever thread calls the listener.
										handler.post(new Runnable() {
											@Override
											public final void run() {
												synchronized (progressLock) {
													ProgressDialog dialog = null;
													if (progressDialog != null) {
														dialog = (ProgressDialog) progressDialog
																.getDialog();
													}
													// With no live dialog, the download is cancelled and
													// the field cleared.
													if (dialog != null) {
														dialog.setMax(total);
														dialog.setProgress(current);
													} else {
														cancelDownload();
														progressDialog = null;
													}
												}
											}
										});
									}

									@Override
									public final void onDownloadFailed(final int error) {
										handler.post(new Runnable() {
											@Override
											public final void run() {
												// Only error code 502 cancels, hides progress and
												// shows an error dialog; any other code leaves
												// download and dialog as they are.
												if (error == 502) {
													cancelDownload();
													dismissProgressDialog();
													ConfirmDialog
															.newInstance(R.string.download_sticker_not_complete_error)
															.show(getSupportFragmentManager(), "errorDialog");
												}
											}
										});
										Logger.debug(TAG, "pwe whenStickerSetDownloadProgress");
									}

								};

	public static void noop() {

	}

	/**
	 * Cancels pending catalog work before a new thread starts on set pos and reports through
	 * handler.
	 */
	public final void downloadStickerSet(int pos) {
		ImageEditorActivity.stickerLoader.cancelPending();
		new StickerDownloadThread(this, handler, pos).start();
	}

	public final void showProgressDialog() {
		synchronized (progressLock) {
			this.progressDialog = DownloadProgressDialog.newInstance();
			this.progressDialog.show(getSupportFragmentManager(), "progress_dialog");
			// Shown at once, as dismissProgressDialog dismisses at once: progress arriving before
			// the dialog exists would otherwise be taken for a closed dialog and cancel the download.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	public final void dismissProgressDialog() {
		synchronized (progressLock) {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				// Carries out the dismissal at once so the dialog is gone before the lock is
				// released.
				getSupportFragmentManager().executePendingTransactions();
				this.progressDialog = null;
			}
		}
	}

	public final void cancelDownload() {
		this.paused = true;
		ImageEditorActivity.stickerLoader.stop();
		// Detaching the listener keeps callbacks arriving after the stop from reaching
		// downloadListener.
		ImageEditorActivity.stickerLoader.setDownloadListener((StickerDownloadListener) null);
	}

}
