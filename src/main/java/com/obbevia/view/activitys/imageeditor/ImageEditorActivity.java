/*
 * Runs a photo editor screen: it loads a screen-fitted, mutable copy of the image named by the
 * "fullpath" extra and drives a tab host and view pager of rotate, crop, filter, sticker and frame
 * fragments, with blank spacer tabs between them. Edit state lives in the static
 * SourceFragment.operations list and the shared EditorState, which the instance bundle saves and
 * restores; after recreation the bitmap is reloaded in the background and the chosen filter
 * applied again. Saving starts SaveImageTask with a target path, and finishEditing either opens
 * the preview or returns a result to the caller. A timer thread loads the static sticker catalog
 * unless it already reports loaded.
 */
package com.obbevia.view.activitys.imageeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.nhn.android.naver.login.LoginAccountManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.EventBannerPrefs;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.events.DialogButtonListener;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterConfirmDialog;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterResultDialog;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterShareListener;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.PictureInfoVO;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.crop.CropFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameEditorFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter.FilterFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.rotate.RotateFragment;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.catalog.StickerCatalog;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BaseFragmentActivity;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.MatrixTransform;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RectFitTransform;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageEditorActivity extends BaseFragmentActivity {
	static final String TAG = ImageEditorActivity.class.getSimpleName();

	/**
	 * Set from the "alternate_view" extra. When true, saving overwrites the source path, the save
	 * button stays enabled, and finishing returns RESULT_OK or RESULT_CANCELED instead of opening
	 * the preview.
	 */
	boolean alternateView = false;

	TabHost tabHost;
	ViewPager viewPager;
	TabPagerAdapter tabManager;

	Uri sourceUri;
	EditorState editState;
	Handler handler;

	/**
	 * Working bitmap, replaced under lock by loadImage and setEditBitmap; applyFilter may swap it
	 * for the filtered result, and the finish paths recycle it.
	 */
	public Bitmap editBitmap;

	/**
	 * Static, so the catalog survives across instances; onCreate builds a new one only when it is
	 * null or not yet loaded.
	 */
	public static StickerCatalog stickerLoader;

	/**
	 * Size of the source once fitted to the screen. While empty, loadImage computes it; after
	 * recreation it comes from "src_rect", which holds the edit bitmap's size, so no refitting
	 * happens.
	 */
	RectF sourceRect = new RectF();

	/**
	 * Every use checks for null first; it supplies the crop rect for hasEdits and has its preview
	 * cleared before any finish.
	 */
	EditorFragment editHistory;
	// 탭 선택 정보
	// 화면 회전시에도 선택된탭 정보를 보관
	static EditTabType currentTab;
	
	/**
	 * Sent as the preview's "fullpath" extra when finishEditing opens PreviewActivity.
	 */
	String filePath;

	// 모든 변경 동작들은 이 lock을 사용한다
	Object lock = new Object();

	// whether processing image is in progress
	boolean saving = false;

	/**
	 * Starts true; the skin filter confirm dialog sets it to false when "never seen" is checked,
	 * and a later successful login then records the banner dismiss time.
	 */
	boolean backupEnabled = true;
	private Button saveButton;
	private DialogHelper loginDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindNCService();

		// Flag 256 set here is cleared again in onResume.
		ActivityStack.getInstance().setCurrentActivity(ImageEditorActivity.class);
		ActivityStack.getInstance().setFlag(256);

		setContentView(R.layout.activity_main);

		loginDialog = new DialogHelper(ImageEditorActivity.this);

		handler = new Handler();
		editState = EditorState.getInstance();

		// Without this extra sourceUri stays null, so onCreate loads no image and the tabs receive
		// a null "file_uri".
		if (getIntent() != null) {
			if (getIntent().getStringExtra("fullpath") != null) {
				sourceUri = Uri.fromFile(new File(getIntent().getStringExtra(
						"fullpath")));
				Logger.debug(TAG, "fileUri = " + sourceUri.toString());
			}
		}

		if (getIntent() != null) {
			alternateView = getIntent().getBooleanExtra(
					"alternate_view", false);
		}

		saveButton = (Button) findViewById(R.id.image_editor_save_btn);
		// preview image save button
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The saving flag turns repeated taps into no-ops once a save has started. In
				// alternate view the edited image overwrites the source file; otherwise
				// getSavingFilename picks the next free "_edit_N.jpeg" name.
				if (!saving) {
					DataManager.getInstance().sendClick("ppm.save");
					saving = true;
					// Turns the file Uri string back into a java.net.URI so File can take the
					// absolute path.
					File sourceFile = new File(URI.create(sourceUri.toString()));
					String saveFile;
					if (alternateView) {
						saveFile = sourceFile.getAbsolutePath();
					} else {
						saveFile = getSavingFilename(sourceFile
								.getAbsolutePath());
					}
					new SaveImageTask(ImageEditorActivity.this)
							.execute(saveFile);
				}
			}
		});

		if (savedInstanceState != null) {

			// Restored values overwrite the static operation list and the shared EditorState
			// fields; this runs before the tabs are built, so createTabArguments passes the
			// restored Uri to every fragment.
			sourceUri = savedInstanceState
					.getParcelable("extra_src_file_uri");
			SourceFragment.operations = (ArrayList<MatrixTransform>) savedInstanceState
					.getSerializable("extra_command_list");
			editState.stickers = (ArrayList) savedInstanceState
					.getSerializable("stamp_list");
			editState.frameInfo = (FrameInfo) savedInstanceState
					.getParcelable("frame_info");
			editState.selectedIndex = savedInstanceState.getInt(
					"filter_type", -1);
			// A non-empty rect here makes loadImage skip the screen fit and decode at the width of
			// the earlier bitmap.
			sourceRect = savedInstanceState
					.getParcelable("src_rect");
		}
		// Runs after restore so the enabled state reflects restored stickers, frame and filter; at
		// this point editBitmap is still null, so crop and fit sizes do not count yet.
		updateSaveButton();

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup() before any tab can be added.
		tabHost.setup();

		viewPager = (ViewPager) findViewById(R.id.pager);

		//off screen... 
		viewPager.setOffscreenPageLimit(1);
				
		viewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}

			@Override
			public void onChildViewAdded(View parent, View child) {

				// Any page view the pager adds re-enables the tabs, undoing the disabling that
				// onPrepareDialog applies while the working dialog is shown.
				setTabsEnabled(true);
			}
		});

		// Pager positions follow the order of the addTab calls: the five editing tabs alternate
		// with four BlankFragment spacers whose indicators are empty Views.
		tabManager = new TabPagerAdapter(this, this, tabHost, viewPager);
		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.ROTATE.toString())
						.setIndicator(
								createTabIndicator(R.drawable.btn_viewer_rotation)),
				RotateFragment.class, createTabArguments(EditTabType.ROTATE));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.EMPTY_1.toString()).setIndicator(new View(this)),
				BlankFragment.class, createTabArguments(EditTabType.EMPTY_1));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.CROP.toString()).setIndicator(
						createTabIndicator(R.drawable.btn_viewer_crop)),
				CropFragment.class, createTabArguments(EditTabType.CROP));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.EMPTY_2.toString()).setIndicator(new View(this)),
				BlankFragment.class, createTabArguments(EditTabType.EMPTY_2));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.FILTER.toString()).setIndicator(
						createTabIndicator(R.drawable.btn_viewer_effect)),
				FilterFragment.class, createTabArguments(EditTabType.FILTER));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.EMPTY_3.toString()).setIndicator(new View(this)),
				BlankFragment.class, createTabArguments(EditTabType.EMPTY_3));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.STICKER.toString()).setIndicator(
						createTabIndicator(R.drawable.btn_viewer_deco)),
				StickerFragment2.class, createTabArguments(EditTabType.STICKER));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.EMPTY_4.toString()).setIndicator(new View(this)),
				BlankFragment.class, createTabArguments(EditTabType.EMPTY_4));

		tabManager.addTab(
				tabHost.newTabSpec(EditTabType.FRAME.toString()).setIndicator(
						createTabIndicator(R.drawable.btn_viewer_frame)),
				FrameEditorFragment.class, createTabArguments(EditTabType.FRAME));

		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		if (getIntent() != null
				&& getIntent().getStringExtra("tab_name") != null) {
			// Enum.valueOf throws IllegalArgumentException when the extra names no EditTabType
			// constant.
			currentTab = EditTabType.valueOf(EditTabType.class,
					getIntent().getStringExtra("tab_name"));
		}
		// Falls back to CROP only when neither the intent nor an earlier instance chose a tab; the
		// static field otherwise keeps the last tab.
		if (currentTab == null && currentTab == null) {
			currentTab = EditTabType.CROP;
		}

		if (currentTab != null) {
			currentTab = currentTab;
		}

		// Passing false jumps straight to the page without scroll animation.
		viewPager.setCurrentItem(currentTab.index, false);

		// Only a fresh start loads here; after recreation onRestoreInstanceState reloads the image
		// in the background instead.
		if (sourceUri != null && savedInstanceState == null) {
			synchronized (lock) {
				// 초기 화면
				loadImage(sourceUri);
			}
		}

		// Sticker Load
		try {
			// getExternalFilesDir can return null when shared storage is unavailable; the
			// resulting exception lands in the outer catch and the catalog load is skipped.
			String stickerPath = getExternalFilesDir(null).getAbsolutePath()
					+ File.separator + "stickers";
			if (!(stickerLoader != null && stickerLoader.isLoaded)) {
				stickerLoader = new StickerCatalog(stickerPath);

				// A delay of 0 runs the task once, right away, on the Timer's own thread; cancel()
				// in the finally block ends that thread.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							stickerLoader.init();

							synchronized (StickerCatalog.listLock) {
								boolean isListAvailable;
								// With a network the list is first loaded with true; if that fails
								// or there is no network it is loaded again with false.
								if (NetworkHelper.getInstance(getApplicationContext()).isNetworkAvailable())
									isListAvailable = stickerLoader.loadList(true);
								else
									isListAvailable = false;

								if (!isListAvailable) 
									stickerLoader.loadList(isListAvailable);

								// Counts the entries that pass checkSticker. If all pass,
								// onAllLoaded runs; otherwise the list is reloaded with the same
								// flag and every entry checked again, e.g. 10 entries with 8
								// passing trigger the second pass.
								int nCount = stickerLoader.getCount();
								int cCount = 0;
								for (int index = 0; index < nCount; index++) {
									if (stickerLoader.checkSticker(index))
										cCount++;
								}

								if (cCount == nCount) {
									stickerLoader.onAllLoaded();
								} else {
									stickerLoader.loadList(isListAvailable);
									nCount = stickerLoader.getCount();
									for (int index = 0; index < nCount; index++) {
										stickerLoader.checkSticker(index);
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even after an exception, so listeners are always notified and
							// loadFinished is set under stateLock.
							synchronized (StickerCatalog.stateLock) {
								stickerLoader.loadFinished = true;
								stickerLoader.notifyListeners();
								stickerLoader.cleanUp();
							}
							timer.cancel();
						}
					}
				}, 0);

			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Android calls this after onCreate when state was saved. The task shows the working
		// dialog, reloads and refilters the bitmap under lock on a worker thread, then hands the
		// bitmap back on the main thread.
		if (state != null) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Logger.debug(TAG, "show dialog");
					// Posting defers showDialog until the current main-thread message has
					// finished.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							showDialog(DIALOG_WORKING);
						}
					});
				};

				@Override
				protected Boolean doInBackground(Void... params) {
					return loadInBackground();
				}

				private Boolean loadInBackground() {
					try {
						// Any exception while loading or filtering returns false, which leads to
						// DIALOG_INVALID_IMAGE_QUIT.
						synchronized (lock) {
							// 초기 화면
							loadImage(sourceUri);
							if (editBitmap != null && !editBitmap.isRecycled()) {
								applyFilter(editBitmap);
							}
						}
					} catch (Exception error) {
						return false;
					}
					return true;
				}

				protected void onPostExecute(final Boolean result) {
					super.onPostExecute(result);
					// After 100 ms the bitmap is given to editHistory and the working dialog
					// removed; removing it triggers its dismiss listener, which re-enables the
					// tabs.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (editHistory != null) {
								editHistory.setBitmap(editBitmap);
							}
							Logger.debug(TAG, "dismiss dialog");
							removeDialog(DIALOG_WORKING);
							
							if (result)
								updateSaveButton();
							else
								showDialog(DIALOG_INVALID_IMAGE_QUIT);
						}
					}, 100);

				};
			}.execute();
		}
	}

	/**
	 * Makes the bitmap, decoded again at the size to save, the edit bitmap with the chosen filter
	 * applied, and returns that.
	 */
	final Bitmap setEditBitmap(Bitmap bitmap) {
		synchronized (lock) {
			editBitmap = bitmap;
			applyFilter(bitmap);
			// applyFilter may have replaced editBitmap with a filtered copy, so the field is
			// returned rather than the argument.
			return editBitmap;
		}
	}

	/** Whether the image to save must be drawn: a transform, a crop, a stamp or a frame. */
	final boolean needsComposition() {
		// Unlike hasEdits, this ignores the crop rect size and the selected filter.
		return (SourceFragment.operations != null && !SourceFragment.operations.isEmpty())
				|| (editState.stickers != null && !editState.stickers.isEmpty())
				|| (editState.frameInfo != null && editState.frameInfo.getFrameId() != 0);
	}

	final void onSaveResult(boolean saved) {
		// With saved false and alternateView off, finishEditing does nothing, so the editor stays
		// open.
		finishEditing(saved);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityStack.getInstance().clearFlag(256);
	}

	private synchronized void applyFilter(Bitmap bmp) {
		// An index of -1 means no filter. applyFilter synchronizes on the activity itself, not on
		// lock.
		if (editState.selectedIndex != -1) {
			if (bmp != null && !bmp.isRecycled()) {
				editBitmap = FilterBitmapHolder.apply(getApplicationContext(), bmp,
						editState.selectedIndex);
			}
		}
	}

	/**
	 * Size of 'width' and 'height' is restricted. Larger pictures than such
	 * size could not be loaded due to the memory constraint
	 */
	final RectF calculateTargetRect(PictureInfoVO pii) {
		RectF res = new RectF();
		// A null picture or zero width yields an all-zero rect. The budget is a quarter of
		// ImageUtils.getMaxMemory.
		if (pii != null && pii.getWidth() > 0) {
			// use about 1/4
			long maxMemory = ImageUtils.getMaxMemory(ImageEditorActivity.this) / 4;
			int height = pii.getHeightForWidth(pii.getWidth());

			// Presets run from largest to smallest, so the first one that fits is the largest.
			// Sizes wider than the source, or with either side above 3000, are skipped.
			for (int size : PRESET_SIZES) {
				if (size > pii.getWidth())
					continue;
				int h = pii.getHeightForWidth(size);

				if (size > 3000 || h > 3000)
					continue;

				// Integer division, so scale is 1 until size is at most half the width. Example:
				// width 2000, height 1500, preset 1600 with a derived height of 1200 gives scale 1
				// and a cost of 3,000,000 + 1600*1200*3 = 8,760,000, which must not exceed the
				// budget.
				int scale = pii.getWidth() / size;
				if ((height / scale) * (pii.getWidth() / scale)
						+ size * h * 3 <= maxMemory) {
					res.top = 0;
					res.left = 0;
					res.bottom = h;
					res.right = size;
					return res;
				}
			}
			{
				// When no preset fits, the full source size is tried with scale 1.
				int size = pii.getWidth();
				int h = height;
				int scale = pii.getWidth() / size;
				if ((h / scale) * (pii.getWidth() / scale)
						+ size * h * 3 <= maxMemory) {
					res.top = 0;
					res.left = 0;
					res.bottom = h;
					res.right = size;
					return res;
				}
			}

			// Neither attempt fit the budget, so the caller gets an empty rect.
			res.top = 0;
			res.left = 0;
			res.bottom = 0;
			res.right = 0;
		}
		return res;
	}

	// * width size will be fit to 'predefined sizes
	static RectF fitRectToMemory(RectF src, long maxMemory) {
		RectF res = new RectF();
		if (src == null || src.width() == 0 || src.height() == 0)
			return res;

		// use about 1/4
		maxMemory = maxMemory / 4;

		// If no preset fits a quarter of maxMemory, the source size is returned unchanged.
		float width = src.width();
		float height = src.height();
		// PRESET_SIZES[0] is the largest preset, so no width is skipped and the search starts at
		// 1600. Widths are not checked against the source, so the result can be larger than it.
		float minWidth = PRESET_SIZES[0];

		// Example: a 4000x3000 source with maxMemory 4,000,000 gives a budget of 1,000,000;
		// 1600x1200 through 1200x900 exceed it, and 1024x768 = 786,432 is returned.
		for (int w : PRESET_SIZES) {
			if (w > minWidth)
				continue;
			float h = w * (src.height() / src.width());

			if (w * h <= maxMemory) {
				width = w;
				height = h;
				break;
			}
		}

		res.top = 0;
		res.left = 0;
		res.bottom = height;
		res.right = width;
		return res;
	}

	public synchronized final void loadImage(Uri fileUri) {
		// Both the method and the inner block lock, on the activity and on lock respectively, so a
		// caller holding lock (as onCreate does) takes them in that order.
		PictureInfoVO pii = new PictureInfoVO(this, fileUri);

		// The source is fitted into the screen with CENTER scaling, keeping its aspect. Example: a
		// 4000x3000 image on a 1080x1920 screen scales by min(0.27, 0.64) = 0.27 to 1080x810; an
		// image that already fits keeps its size.
		if (sourceRect == null || sourceRect.isEmpty()) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			RectF scrRect = new RectF(0, 0, metrics.widthPixels,
					metrics.heightPixels);
			RectF rect = new RectF(0, 0, pii.getWidth(),
					pii.getHeightForWidth(pii.getWidth()));

			if (!scrRect.contains(rect)) {
				Matrix matrix = new Matrix();
				matrix.setRectToRect(rect, scrRect, Matrix.ScaleToFit.CENTER);
				matrix.mapRect(rect);
			}

			sourceRect = new RectF(0, 0, rect.width(), rect.height());
		}

		synchronized (lock) {
			// The previous bitmap is recycled before decoding so two full bitmaps are not held at
			// once.
			if (editBitmap != null) {
				editBitmap.recycle();
			}


			if (sourceRect != null && !sourceRect.isEmpty()) {
				// Adding 0.5 before the int cast rounds the width to the nearest pixel, e.g.
				// 1079.6 becomes 1080.
				editBitmap = pii.loadBitmap(this,
						(int) (sourceRect.width() + 0.5));
				if (editBitmap != null) {
					// Replaces the decoded bitmap with a mutable ARGB_8888 copy and recycles the
					// original, so editors can draw into it.
					Bitmap temp = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
					editBitmap.recycle();
					editBitmap = null;
					editBitmap = temp;
				}
			} else {
				// Only reached when the fitted rect is empty, for example when the picture reports
				// zero width.
				showDialog(DIALOG_LOAD_NOT_ENOUGH_MEMORY);
			}
		}
	}

	private Bundle createTabArguments(EditTabType tabType) {
		Bundle bundle = new Bundle();
		// Each fragment reads its tab type and the source Uri from these two keys.
		bundle.putSerializable("param_tab_type", tabType);
		bundle.putParcelable("file_uri", sourceUri);
		return bundle;
	}

	private View createTabIndicator(int imgResId) {
		// The tab indicator is a FrameLayout holding the icon and, at the top right, a badge that
		// is shown only for the sticker and effect tabs.
		FrameLayout rootView = new FrameLayout(this);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rootParams.gravity = Gravity.CENTER;

		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(imgResId);
		rootView.addView(img, rootParams);

		rootView.setBackgroundResource(R.drawable.bg_pop_bottom_selector);

		FrameLayout.LayoutParams newImgParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		newImgParams.gravity = Gravity.TOP | Gravity.RIGHT;

		ImageView newImg = new ImageView(this);
		newImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// SkinFilter
		new SkinFilterEventManager<>();
		// While the skin filter event runs, the effect tab shows the event badge; every other case
		// shows btn_new.
		if (SkinFilterEventManager.isEventActive(this)) {

			if (imgResId == R.drawable.btn_viewer_effect) {
				newImg.setImageResource(SkinFilterEventManager.getBadgeResId());
			} else {
				newImg.setImageResource(R.drawable.btn_new);
			}
		} else {
			newImg.setImageResource(R.drawable.btn_new);
		}

		// Margins are given in dp and converted to pixels for this screen, then truncated to whole
		// pixels by the int cast.
		float px_top = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						Float.parseFloat("2.67"), getResources()
								.getDisplayMetrics());
		newImgParams.rightMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat("1.33"),
				getResources().getDisplayMetrics());
		newImgParams.topMargin = (int) px_top;

		rootView.addView(newImg, newImgParams);

		if (imgResId == R.drawable.btn_viewer_deco
				|| imgResId == R.drawable.btn_viewer_effect) {
			newImg.setVisibility(View.VISIBLE);
		} else
			newImg.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes with the 0x100 bit set come from the login flow started in loginOrCheckNetwork
		boolean fromPurchaseScreen = (requestCode & 0x100) > 0;
		// Strips the marker bit before passing the code on, e.g. 259 (0x103) becomes 3 and 260
		// (0x104) becomes 4.
		requestCode = fromPurchaseScreen ? requestCode
				& 0xff : requestCode;

		super.onActivityResult(requestCode, resultCode, data);

		// After a successful login the purchase check runs with save true; the dismiss time is
		// stored first only when the user asked not to see the banner again.
		if (fromPurchaseScreen && resultCode == RESULT_OK) {
			 if (!backupEnabled) {
			 SettingsManager.getInstance(this).getEventBannerPrefs().setDismissTime(System.currentTimeMillis());
			 }

			checkPurchaseThen(true);
		}
		// A failed or cancelled login still finishes as a completed save.
		if (fromPurchaseScreen && resultCode != RESULT_OK) {
			finishEditing(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		state = state == null ? new Bundle() : state;

		// Keys here match those read back in onCreate.
		state.putParcelable("extra_src_file_uri", sourceUri);
		state.putSerializable("extra_command_list",
				SourceFragment.operations);
		state.putSerializable("stamp_list", editState.stickers);
		state.putParcelable("frame_info", editState.frameInfo);
		state.putInt("filter_type", editState.selectedIndex);
		state.putString("tab", tabHost.getCurrentTabTag());
		// Saved only when a bitmap exists; its size becomes sourceRect after recreation.
		if (editBitmap != null)
			state.putParcelable("src_rect", new RectF(0, 0,
					editBitmap.getWidth(), editBitmap.getHeight()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Static edit state is reset only when the activity is really closing, not on a
		// configuration change; editState becomes null, which hasUnsavedChanges and hasEdits guard
		// against.
		if(isFinishing()) {
			SourceFragment.operations = new ArrayList<MatrixTransform>();
			EditorState.release();
			editState = null;
		}
	}

	private void finishEditing(boolean complete) {
		// The preview gets the saved path and JPEG type, and CLEAR_TOP with SINGLE_TOP reuses an
		// existing preview instance above which this editor sits.
		if (!alternateView && complete) {
			final Intent intent = new Intent(this.getApplicationContext(),
					PreviewActivity.class);
			intent.putExtra("fullpath", filePath);
			intent.putExtra("mime_type", "image/jpeg");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (editHistory != null) {
				editHistory.clearPreview();
			}
			
			// Shared state is released and the bitmap recycled before leaving; super.finish()
			// bypasses this class's finish(), which would otherwise ask about unsaved changes.
			EditorState.release();	
			editBitmap.recycle();
			this.startActivity(intent);
			overridePendingTransition(0, 0);
			super.finish();
		}
		// In alternate view the caller gets RESULT_OK for a completed edit and RESULT_CANCELED
		// otherwise.
		if (alternateView && complete) {
			setResult(RESULT_OK);

			if (editHistory != null) {
				editHistory.clearPreview();
			}
			EditorState.release();	
			editBitmap.recycle();
			super.finish();
			overridePendingTransition(0, 0);
		}
		if (alternateView && !complete) {
			setResult(RESULT_CANCELED);

			if (editHistory != null) {
				editHistory.clearPreview();
			}
			EditorState.release();	
			editBitmap.recycle();

			super.finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs, built once per id through showDialog. Every quitting button calls
		// super.finish() so the unsaved-changes check in finish() is skipped.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SAVING: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setCancelable(false);
			progress.setMessage(getResources().getString(
					R.string.dialog_layout_progress_save));
			dialog = progress;
			break;
		}
		case DIALOG_WORKING: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setCancelable(false);
			// Dismissing the working dialog re-enables the tabs that onPrepareDialog disabled.
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setTabsEnabled(true);
				}
			});
			progress.setMessage(getResources().getString(
					R.string.dialog_layout_progress_working));
			dialog = progress;
			break;
		}
		case DIALOG_LOAD_MISMATCHED_SIZE: {
			builder.setMessage(R.string.dialog_layout_vertical_size_error);
			builder.setPositiveButton(R.string.confirm, null);
			dialog = builder.create();
			break;
		}
		case DIALOG_LOAD_MISMATCHED_SIZE_QUIT: {
			builder.setMessage(R.string.dialog_layout_vertical_size_error);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ImageEditorActivity.super.finish();
							overridePendingTransition(0, 0);
						}
					});
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		}
		case DIALOG_LOAD_NOT_ENOUGH_MEMORY: {
			builder.setMessage(R.string.dialog_layout_not_enough_memory);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ImageEditorActivity.super.finish();
							overridePendingTransition(0, 0);
						}
					});
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		}
		case DIALOG_INVALID_IMAGE_STAY: {
			builder.setMessage(R.string.dialog_layout_open_invalid_image);
			builder.setPositiveButton(R.string.confirm, null);
			dialog = builder.create();
			break;
		}
		case DIALOG_INVALID_IMAGE_QUIT: {
			builder.setMessage(R.string.dialog_layout_open_invalid_image);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ImageEditorActivity.super.finish();
							overridePendingTransition(0, 0);
						}
					});
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		}

		case DIALOG_CANCEL_EDIT_IMAGE: {
			builder.setMessage(R.string.dialog_image_edit_cancel_confirm);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the discard releases shared state and recycles the bitmap
							// before closing; the negative button has no listener and just
							// dismisses.
							if (editHistory != null) {
								editHistory.clearPreview();
							}
							
							
							EditorState.release();	
							editBitmap.recycle();
							
							ImageEditorActivity.super.finish();
							overridePendingTransition(0, 0);
						}
					});
			builder.setNegativeButton(R.string.cancelled, null);
			dialog = builder.create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	private void loginOrCheckNetwork() {
		if (NetworkHelper.getInstance(this).isNetworkAvailable()) {
			int accountCount = LoginAccountManager.getBaseInstance()
					.getAccountList().size();
			// Both codes carry the 0x100 bit, so onActivityResult recognises them as returning
			// from login: 259 when an account already exists, 260 when none does.
			int requestCode = accountCount > 0 ? 259
					: 260;
			((Controller) getApplicationContext()).startLoginActivity(this,
					600, requestCode);
		} else {
			// Without a network the edit is finished as saved instead of logging in.
			Toast.makeText(getApplicationContext(),
					R.string.NETWORK_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
			finishEditing(true);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		// Disable menu buttons while opening image
		case DIALOG_WORKING: {
			// Runs every time the working dialog is shown, so tabs stay disabled until it is
			// dismissed.
			setTabsEnabled(false);
			break;
		}
		default:
			break;
		}
	}

	public final void setTabsEnabled(boolean status) {
		// Returns quietly before the tab host or its widget exists.
		if (tabHost == null || tabHost.getTabWidget() == null)
			return;
		TabWidget tabs = tabHost.getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setEnabled(status);
	}

	private String getSavingFilename(String fileName) {
		Logger.debug(TAG, "seq editor getsavingfilename");
		int dotIndex = fileName.lastIndexOf('.');
		int pathIndex = fileName.lastIndexOf('/');
		// When the name lacks a directory or extension: "photo.jpg" becomes "photo_edit_1.jpeg",
		// "photo" becomes "photo_edit_1.jpeg", and "a.b/photo" keeps its whole name plus
		// "_edit_1.jpeg".
		if (dotIndex == -1 || pathIndex == -1 || dotIndex <= pathIndex)
			return dotIndex > pathIndex ? fileName.substring(0,
					dotIndex) + "_edit_1.jpeg" : fileName
					+ "_edit_1.jpeg";

		// Splits "/dir/a.jpg" into directory "/dir" and base name "a"; EditFilenameFilter selects
		// which existing files count as earlier edits.
		String strDir = fileName.substring(0, fileName.lastIndexOf('/'));
		String strName = fileName.substring(fileName.lastIndexOf('/') + 1,
				fileName.lastIndexOf('.'));
		EditFilenameFilter filter = new EditFilenameFilter(this, strName);
		File dir = new File(strDir);
		if (!dir.isDirectory())
			return fileName.lastIndexOf('.') != -1 ? fileName.substring(0,
					fileName.lastIndexOf('.')) + "_edit_1.jpeg" : fileName
					+ "_edit_1.jpeg";
		String[] pathList = dir.list(filter);
		// With no earlier edits the first name is "/dir/a_edit_1.jpeg".
		if (pathList == null || pathList.length == 0)
			return strDir + '/' + strName + "_edit_1.jpeg";
		int number = 0;
		int result = -1;
		String maxPath = strName;
		// Takes the number after the last underscore; a name whose suffix is not a number counts
		// as 1. Example: "a_edit_1.jpeg" and "a_edit_3.jpeg" give a maximum of 3 from
		// "a_edit_3.jpeg".
		for (String path : pathList) {
			try {
				number = Integer.parseInt(path.substring(
						path.lastIndexOf('_') + 1, path.lastIndexOf('.')));
			} catch (NumberFormatException e) {
				number = 1;
			}
			if (number > result) {
				result = number;
				maxPath = path;
			}
		}

		// Keeps the prefix of the highest-numbered file up to its last underscore and adds the
		// next number, giving "/dir/a_edit_4.jpeg" in the example above.
		String src = maxPath
				.substring(0, maxPath.lastIndexOf('_') + 1) + (++result);
		return strDir + '/' + src + ".jpeg";
	}

	public final void updateSaveButton() {
		// In normal mode saving is possible only when something changed; in alternate view it is
		// always allowed.
		if (!alternateView) {
			saveButton.setEnabled(hasUnsavedChanges());
		} else {
			saveButton.setEnabled(true);
		}
	}

	final boolean hasUnsavedChanges() {
		// The non-short-circuit | always evaluates hasEdits; a selected filter alone also counts
		// as a change.
		return hasEdits() | (editState != null && editState.selectedIndex != -1);
	}

	final boolean hasEdits() {
		boolean changed = false;
		// Any sticker, or a frame with a nonzero id, is an edit.
		changed |= editState != null && editState.stickers != null
				&& editState.stickers.size() > 0;
		changed |= editState != null && editState.frameInfo != null
				&& editState.frameInfo.getFrameId() != 0;

		Matrix m = new Matrix();
		RectF targetRect = null;
		// Replays every recorded transform into one matrix; RectFitTransform works on a copy of
		// sourceRect, and the last such copy is kept in targetRect for the size check below.
		if (SourceFragment.operations != null) {
			for (MatrixTransform t : SourceFragment.operations) {
				if (t instanceof RectFitTransform) {
					if (sourceRect != null && !sourceRect.isEmpty()) {
						targetRect = new RectF(sourceRect);
						t.apply(m, targetRect);
					}
				} else {
					t.apply(m, sourceRect);
				}
			}
		}
		// A matrix that is no longer the identity, such as one carrying a rotation, counts as an
		// edit.
		changed |= !m.isIdentity();

		if (editBitmap != null) {
			RectF original = new RectF(0, 0, editBitmap.getWidth(),
					editBitmap.getHeight());
			if (editHistory != null) {
				// A crop differing from the bitmap by a whole pixel or more in either side counts
				// as an edit; 1080 versus 1079.5 does not, 1080 versus 1078 does.
				RectF crop = editHistory.getCropRect();
				if (editBitmap != null && crop != null)
					changed |= Math.abs(original.width() - crop.width()) >= 1.0F
							|| Math.abs(original.height() - crop.height()) >= 1.0F;
			}

			// The same one-pixel rule applies to the fitted target rect, which must also be
			// non-empty.
			changed |= targetRect != null
					&& (Math.abs(original.width() - targetRect.width()) >= 1.0F || Math
							.abs(original.height() - targetRect.height()) >= 1.0F)
					&& !targetRect.isEmpty();
		}
			return changed;
	}

	@Override
	public void finish() {
		// Back presses and other finish() calls land here: with unsaved changes the discard dialog
		// is shown and closing waits for the user's choice.
		if (hasUnsavedChanges()) {
			showDialog(DIALOG_CANCEL_EDIT_IMAGE);
		} else {
			// EditorState is released here only when editHistory exists; the bitmap is recycled
			// only if it is still live.
			if (editHistory != null) {
				editHistory.clearPreview();
				EditorState.release();	
			}
			if (editBitmap != null && !editBitmap.isRecycled()) {
				editBitmap.recycle();
			}
			super.finish();
			overridePendingTransition(0, 0);
		}
	}

	/*
	 * Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.preview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int size = menu.size();

		MenuItem item;
		int id;
		for (int i = 0; i < size; i++) {
			item = menu.getItem(i);
			id = item.getItemId();
			// The login item shows logout text and icon while DataManager.isReady() is true, and
			// login text otherwise.
			if (id == R.id.preview_menu_login) {
				if (DataManager.isReady()) {
					item.setTitle(R.string.menu_logout);
					item.setIcon(R.drawable.ic_option04);
				} else {
					item.setTitle(R.string.menu_login);
					item.setIcon(R.drawable.ic_option03);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.preview_menu_setting: {
			// Both click events are sent before the settings screen opens.
			DataManager.getInstance().sendClick("hdk.cnt");
			DataManager.getInstance().sendClick("hdk.set");
			startActivity(new Intent(this, MainSettingActivity.class));
			break;
		}
		case R.id.preview_menu_login: {
			// While login is blocked only the blocked dialog appears; nothing else runs.
			if (dataManager.getSettings().isLoginBlocked())
				DialogHelper.createLoginBlockedDialog(this).show();
			else {
				if (DataManager.isReady()) {
					// With backup on and downloads still waiting, logout needs confirmation; with
					// none waiting, backups stop and logout runs at once; with backup off, logout
					// runs directly.
					if (dataManager.getBackupManager().isBackupOn()) {
						if (DownloadHistoryDb.getWaitCount(
								getContentResolver(), 1) > 0) {
							loginDialog
									.createLogoutConfirmDialog(new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											try {
												serviceBinder
														.stopNDriveBackupsAndClear();
											} catch (RemoteException e) {
												e.printStackTrace();
											}
											dataManager.getSettings()
													.setLoggedIn(false);
											getController()
													.logout(ImageEditorActivity.this);
										}
									}, null).show();
						} else {
							try {
								serviceBinder.stopNDriveBackupsAndClear();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							dataManager.getSettings().setLoggedIn(false);
							((Controller) getApplicationContext())
									.logout(this);
						}
					} else {
						dataManager.getSettings().setLoggedIn(false);
						((Controller) getApplicationContext()).logout(this);

					}
					// These events are sent as soon as the branch runs, before a shown
					// confirmation dialog has been answered.
					DataManager.getInstance().sendClick("hdk.cnt");
					DataManager.getInstance().sendClick("hdk.logout");
				} else {
					((Controller) getApplicationContext()).startLoginFlow(this,
							600);
					DataManager.getInstance().sendClick("hdk.cnt");
					DataManager.getInstance().sendClick("hdk.login");
				}
			}
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/* SkinFilter */
	final void checkPurchaseThen(final boolean save) {
		AccountData acc = ((DataManager) DataManager
				.getInstance()).getSettings().getAccountData();
		SkinFilterEventManager eventManager = new SkinFilterEventManager<>();
		// The share request is made only while the event is active and available for this account
		// and selected filter index; otherwise editing finishes at once.
		if (SkinFilterEventManager.isEventActive(this)
				&& SkinFilterEventManager.isAvailableWithParams(acc.getAccountId(),
						Integer.valueOf(editState.selectedIndex))) {

			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_META_DATA);
				eventManager.requestShare(acc.getAccountId(), pInfo.versionName,
						Integer.valueOf(editState.selectedIndex),
						new SkinFilterShareListener() {
							@Override
							public void onShareResult(boolean isShared) {
								// Shared with the period popup due: the result dialog is shown,
								// the share time stored, and the return leaves finishing to that
								// dialog's buttons.
								if (isShared) {
									if (SkinFilterEventManager
											.shouldShowPeriodPopup(ImageEditorActivity.this)) {
										showResultDialog(isShared);
										SettingsManager.getInstance(
												ImageEditorActivity.this)
												.getEventBannerPrefs()
												.setShareTime(System.currentTimeMillis());
										return;
									}
								}
								finishEditing(save);
							}
						});
			} catch (PackageManager.NameNotFoundException e) {
			}
		} else {
			finishEditing(save);
		}
	}

	void showCheckDialog(final boolean save) {

		final SkinFilterConfirmDialog confirmDialog = new SkinFilterConfirmDialog(
				this);

		final EventBannerPrefs bannerPrefs = SettingsManager
				.getInstance(this).getEventBannerPrefs();

		confirmDialog.setListener(new DialogButtonListener() {

			@Override
			public void onPositive() {
				// backup is enabled as default
				backupEnabled = !confirmDialog.isNeverSeenChecked();

				// Positive continues to login, or finishes as saved when offline; the never-seen
				// checkbox decides backupEnabled.
				loginOrCheckNetwork();
			}

			@Override
			public void onNegative() {
				// Declining while "never seen" is checked stores the dismiss time before
				// finishing.
				if (confirmDialog.isNeverSeenChecked()) {
					bannerPrefs.setDismissTime(System.currentTimeMillis());
				}
				finishEditing(save);
			}
		});

		// Not cancelable, so one of the two buttons must end the dialog and lead to a finish.
		confirmDialog.setCancelable(false);
		confirmDialog.show();

	}

	void showResultDialog(final boolean save) {

		final SkinFilterResultDialog resultDialog = new SkinFilterResultDialog(
				this);
		// Both buttons finish editing with the same save flag; checkPurchaseThen passes the share
		// result, which is true on that path.
		resultDialog.setListener(new DialogButtonListener() {
			@Override
			public void onPositive() {
				finishEditing(save);
			}

			@Override
			public void onNegative() {
				finishEditing(save);
			}
		});
		resultDialog.setCancelable(false);
		resultDialog.show();

	}

	/**
	 * Must stay in descending order: calculateTargetRect and fitRectToMemory return the first size
	 * that fits and so rely on meeting the largest first.
	 */
	private static final int[] PRESET_SIZES = { 1600, 1440, 1280, 1200, 1024,
			960, 800, 720, 640, 600, 480, 360, 320, 240 };
	/**
	 * Distinct ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	public static final int DIALOG_SAVING = 1;
	public static final int DIALOG_WORKING = 2;
	public static final int DIALOG_LOAD_MISMATCHED_SIZE = 3;
	public static final int DIALOG_LOAD_MISMATCHED_SIZE_QUIT = 4;
	public static final int DIALOG_LOAD_NOT_ENOUGH_MEMORY = 5;
	public static final int DIALOG_INVALID_IMAGE_STAY = 6;
	public static final int DIALOG_INVALID_IMAGE_QUIT = 7;

	public static final int DIALOG_CANCEL_EDIT_IMAGE = 8;
}
