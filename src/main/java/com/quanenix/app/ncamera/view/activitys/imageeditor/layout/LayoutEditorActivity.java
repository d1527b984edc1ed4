/*
 * Hosts a collage editor made of three tabbed pages over a ViewPager, with a layout page, an empty
 * spacer and a link page. The picked pictures live in one list, and that list is mirrored into the
 * intent's "image_list" extra so the pages can read it. Before the tabs are built, the activity
 * checks free memory and that every picture decodes. The system picker adds or replaces pictures,
 * and the picker's request code carries the slot index. Saving runs in a background task through
 * linkPictureFragment, then opens the preview and closes the editor. currentTab is static and
 * shared across instances.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.nhn.android.device.camera.media.MediaStoreHelper;
import com.quanenix.app.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.obbevia.view.activitys.imageeditor.BlankFragment;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BaseFragmentActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class LayoutEditorActivity extends BaseFragmentActivity {
	/**
	 * Because the field is static, it outlives this instance within the process. A later launch
	 * without "param_tab_type" reopens the tab used last.
	 */
	static TabType currentTab;
	TabHost tabHost;
	ViewPager viewPager;
	TabPagerAdapter tabHelper;
	/**
	 * The capacity of 6 is only a sizing hint, so the list itself can grow past it.
	 */
	ArrayList<PictureInfoVO> pictures = new ArrayList<PictureInfoVO>(6);
	DiscardableFragment linkPictureFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved list goes into the intent before super.onCreate remakes the pages, which read it
		// from there.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("image_list") != null) {
			setIntent(getIntent().putParcelableArrayListExtra("image_list", savedInstanceState.getParcelableArrayList("image_list")));
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_layout_main);
		
		Intent i = getIntent();
		if (i == null) {
			i = new Intent();
		}
		ArrayList<PictureInfoVO> parcelableArrayListExtra = i.getParcelableArrayListExtra("image_list");
		// With no list given, the empty list is placed in the intent and the picker opens at once
		// with request code 0x100. The editor therefore starts by choosing the first picture.
		if(parcelableArrayListExtra == null) {
			i.putParcelableArrayListExtra("image_list", pictures);
			setIntent(i);
			onAddPictureClick(null);
		}
		else {
			pictures = parcelableArrayListExtra;
		}
		
		int size = getMaxImageSize();
		// getMaxImageSize returns 0 when even the smallest size, 480, does not fit. Dialog 5 then
		// closes the activity, and the early return leaves tabHost and viewPager unset.
		if(size < LAYOUT_SIZES[LAYOUT_SIZES.length-1]) {
			showDialog(5);
			return;
		}
		// One picture that does not decode is enough to end the activity through dialog 7.
		for(PictureInfoVO picture : pictures) {
			if(!isValidImage(picture.getUri())) {
				showDialog(7);
				return;
			}
		}
		
		
		// 0. TabHost를 초기화합니다. 각 스텝을 정의합니다.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		// Initialize a TabPager
		viewPager = (ViewPager) findViewById(R.id.pager);
		// One page on each side of the current page is kept alive.
		viewPager.setOffscreenPageLimit(1);
		
		tabHelper = new TabPagerAdapter(this, this, tabHost, viewPager);
		
		// add스텝 추가
		tabHelper.addTab(tabHost.newTabSpec(TabType.LAYOUT.toString()).setIndicator(createTabIndicator(R.drawable.title_bottom_layout)),
				LayoutEditorFragment.class, createTabArguments(TabType.LAYOUT));
		// The spacer tab with a bare View as its indicator sits at index 1, between the layout and
		// link tabs.
		tabHelper.addTab(tabHost.newTabSpec(TabType.EMPTY.toString()).setIndicator(new View(this)),
				BlankFragment.class, createTabArguments(TabType.EMPTY));
		tabHelper.addTab(tabHost.newTabSpec(TabType.LINK.toString()).setIndicator(createTabIndicator(R.drawable.title_bottom_vertical)),
				LinkFragment.class, createTabArguments(TabType.LINK));

		// 저장된 Tab정보를 받습니다.
		if (savedInstanceState != null) {
			// The block below sets the tab again, so the tab finally shown comes from the intent
			// extra or from currentTab.
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // current
																				// tab
		}
		
		// get current tab
		TabType temp = (TabType)getIntent().getSerializableExtra("param_tab_type");
		// A tab type passed in the intent wins. Otherwise the static currentTab is reused, and on
		// the very first launch the LAYOUT tab at index 0 is chosen.
		if((temp == null) && (currentTab == null)) { // initial
			currentTab = TabType.LAYOUT;
			tabHost.setCurrentTab(0);
		}
		else {
			if(temp != null) {
				currentTab = temp;
			}	
			tabHost.setCurrentTab(currentTab.index);
		}
		viewPager.getCurrentItem();
	}

	// 기기의 가용 메모리를 이용하여 실제 확대된 이미지를 메모리에 적재할 수 있는지 확인합니다.
	// return = 이미지의 너비 --> 높이는 (너비 * 640 / 480) 으로 계산합니다.
	private final static int[] LAYOUT_SIZES = { 1600, 1440, 1280, 1200, 1024, 960, 800, 720, 640, 600, 480 };
	/**
	 * Spends half of the available memory at 4 bytes per pixel and scans LAYOUT_SIZES from largest
	 * to smallest. It returns the first width w whose w × (w·640/480) pixels fit. For example,
	 * 20,000,000 bytes gives 2,500,000 pixels. The size 1600 needs 3,412,800 and 1440 needs
	 * 2,764,800, both too many, while 1280 needs 2,183,680, so the result is 1280. The result is 0
	 * when nothing fits.
	 */
	private int getMaxImageSize() {
		int size = 0;
		long memory = ImageUtils.getAvailableMemory(this);
		Logger.d("LayoutEditorActivity", "memory="+memory);
		memory = (long) (memory * 0.5 / 4.0); // 4 bytes per pixel
		for(int s : LAYOUT_SIZES) {
			int width = s;
			int height = (int)(s * 640.0 / 480.0);
			if(width*height <= memory) {
				size = s;
				break;
			}
		}
		return size;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		// Storing the list lets a recreated activity put it back into its intent before the pages
		// are rebuilt.
		outState.putParcelableArrayList("image_list", pictures);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate and writes the saved list into the intent again. A bundle
		// without the list overwrites the extra with null.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			ArrayList<PictureInfoVO> parcelableArrayListExtra = savedInstanceState.getParcelableArrayList("image_list");
			Intent i = getIntent();
			if (i == null) {
				i = new Intent();
			}
			i.putParcelableArrayListExtra("image_list", parcelableArrayListExtra);
			setIntent(i);
		}
	}

	public void onAddPictureClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		
		// the lower 8 bits carry the slot index
		int requestCode = 0x100 | pictures.size();
		startActivityForResult(intent, requestCode);
	}

	public void onSaveImagesClick(View view) {
		// Progress dialog 1 blocks input until onPostExecute dismisses it.
		showDialog(1);
		DataManager.getInstance().sendClick("add.save");
		
		new AsyncTask<Void, Void, Boolean>() {
			String savedPath;
			
			@Override
			protected void onPreExecute() {
				if (linkPictureFragment instanceof LayoutEditorFragment) {
					((LayoutEditorFragment)linkPictureFragment).release();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The output path follows the SD-card setting. Only a successful save gets EXIF
				// info and a MediaStore entry typed as JPEG and stamped with the current time.
				savedPath = CameraHelper2.createOutputFilePath(false, SettingsManager.getInstance(getApplicationContext()).getCurrentSettings().isSdCardEnabled());
				boolean success = linkPictureFragment.save(savedPath);
				if(success) {
					MediaStoreHelper.addAppExifInfo(SettingsManager.getInstance(getApplicationContext()), savedPath);
					MediaStoreHelper.insertImageIntoMediaStore(getApplicationContext(), savedPath, "image/jpeg", 0, null, System.currentTimeMillis());
				}
				return Boolean.valueOf(success);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				dismissDialog(1);
				// On success, CLEAR_TOP with SINGLE_TOP reuses a PreviewActivity already in the
				// task, and the editor finishes. On failure, the fragment gets the current list
				// back so the user can go on editing.
				if(success.booleanValue()) {
					Toast.makeText(getApplicationContext(), R.string.image_editor_save_completed, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getBaseContext(), PreviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("fullpath", savedPath);
					intent.putExtra("mime_type", "image/jpeg");
					startActivity(intent);
					finish();
				}
				else {
					linkPictureFragment.setPictures(pictures);
				}
			}
		}.execute();		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// IDs 1 and 2 are progress dialogs, and 3, 6 and 9 only inform. IDs 4, 5 and 7 cannot be
		// cancelled and close the activity on confirm.
		switch(id) {
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.dialog_layout_progress_save));
			break;
		case 2:
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.dialog_layout_progress_working));
			break;
		case 3:
			builder.setMessage(R.string.dialog_layout_vertical_size_error);
			builder.setPositiveButton(R.string.confirm, null);
			dialog = builder.create();
			break;
		case 4:
			builder.setMessage(R.string.dialog_layout_vertical_size_error);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		case 5:
			builder.setMessage(R.string.dialog_layout_not_enough_memory);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		case 6:
			builder.setMessage(R.string.dialog_layout_open_invalid_image);
			builder.setPositiveButton(R.string.confirm, null);
			dialog = builder.create();
			break;
		case 7:
			builder.setMessage(R.string.dialog_layout_open_invalid_image);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		// Confirming dialog 8 closes the editor, while the negative button only dismisses the
		// dialog.
		case 8:
			builder.setMessage(R.string.dialog_layout_cancel_confirm);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton(R.string.cancelled, null);
			dialog = builder.create();
			break;
		case 9:
			builder.setMessage(R.string.dialog_layout_too_many_pictures);
			builder.setPositiveButton(R.string.confirm, null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Bit 0x100 marks an add request, and bit 0x1000 marks a replace request. For example,
		// 0x1003 replaces slot 3, since 0x1003 − 0x1000 = 3.
		boolean addImage = (requestCode & 0x100) == 0x100;
		if(addImage) { // add
			int index = requestCode & 0xff;
			// Only RESULT_OK adds a picture, so a cancelled pick leaves the list as it was.
			if(resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if(isValidImage(uri)) {
					PictureInfoVO picture = new PictureInfoVO(this, uri);
					PictureInfoVO oldPicture = null;
					// For example, with two pictures, index 2 appends a new one. Index 1 replaces
					// the old picture, which is kept in oldPicture so it can be rolled back.
					boolean isNew = pictures.size() <= index;
					if(isNew) {
						pictures.add(picture);
					}
					else {
						oldPicture = pictures.get(index);
						pictures.set(index, picture);
					}
					if(linkPictureFragment.isReady()) {
						linkPictureFragment.updatePicture(index, pictures);
					}
					else {
						// If the fragment is not ready, the list is rolled back to how it was
						// before: the link page's image would be too tall (3), the layout page holds
						// six pictures at most (9).
						showDialog(linkPictureFragment instanceof LinkFragment ? 3 : 9);
						if(isNew) {
							pictures.remove(picture);
						}
						else {
							pictures.set(index, oldPicture);
						}
					}
					// The extra is refreshed so that pages created later read the updated list.
					Intent i = getIntent();
					i = i.putParcelableArrayListExtra("image_list", pictures);
					setIntent(i);
				}
				else {
					showDialog(6);
				}
			}
		}
		else {
			// Any result except RESULT_CANCELED is taken as a picked image here.
			if(resultCode != Activity.RESULT_CANCELED) {
				int replaceCode = 0x1000 & requestCode;
				int index = requestCode - replaceCode;
				if(replaceCode == 0x1000) { // replace
					Uri uri = data.getData();
					if(isValidImage(uri)) {
						// The cast means the replace path expects linkPictureFragment to be a
						// LayoutEditorFragment.
						pictures.set(index, new PictureInfoVO(this, uri));
						((LayoutEditorFragment)linkPictureFragment).replaceImage(index, uri);
					}
					else {
						showDialog(6);
					}
				}
			}
		}
	}

	/**
	 * Decodes only the bounds, so no pixel memory is allocated. The image is valid when both
	 * dimensions are positive. A null uri or a stream that cannot be opened gives false, and the
	 * stream is closed after the bounds are read.
	 */
	private boolean isValidImage(Uri uri) {
		boolean isValid = false;
		if(uri != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream inputStream;
			try {
				inputStream = this.getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return isValid;
			}
			BitmapFactory.decodeStream(inputStream, null, options);
			AppUtils.closeQuietly(inputStream);
			isValid = (options.outWidth > 0) && (options.outHeight > 0);
		}
		return isValid;
	}
	
	// The collage is unsaved work until it is saved, and saving closes the editor: leaving asks
	// first (dialog 8).
	@Override
	public void onBackPressed() {
		showDialog(8);
	}

	// header save button
	public void onclickParentSaveBtn(View v) {
		this.onSaveImagesClick(v);
	}

	// TabHost를 위한 항목들
	private Bundle createTabArguments(TabType tab) {
		Bundle args = new Bundle();
		args.putSerializable("param_tab_type", tab);
		args.putParcelableArrayList("image_list", pictures);
		return args;
	}
	
	/**
	 * Builds the tab indicator as the icon centred in a FrameLayout whose background is the
	 * selector drawable, so the whole tab area reacts to state changes.
	 */
	private View createTabIndicator(int resId) {
		FrameLayout fl = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(resId);
		fl.addView(imageView, params);
		fl.setBackgroundResource(R.drawable.bg_pop_bottom_selector);
		return fl;
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so the dialog appears on a later pass of
	 * that loop rather than inside the current call. The calling thread must have a looper.
	 */
	public final void showWorkingDialog() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				showDialog(2);
			}
		});
	}

	public final void hideWorkingDialog() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissDialog(2);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		Logger.d("LayoutEditorActivity", "onDestory");
		// The fragment is released only when one is attached, and a null fragment is just logged.
		if(linkPictureFragment != null) {
			linkPictureFragment.release();
		}
		else {
			Logger.d("LayoutEditorActivity", "linkPictureFragment is null");
		}
		super.onDestroy();
	}
}
