/*
 * Shows a grid of filter thumbnails for one image file and either returns the picked filter to the
 * caller or opens a preview of it. onCreate reads the path and flags from the extras that
 * createIntent builds. It loads a scaled bitmap into FilterBitmapHolder, trying AppConfig's cached
 * copy first and decoding the file otherwise, and it prepares the login receiver. onResume builds
 * a new thumbnail adapter and closes the screen if the file is gone; onStop drops the adapter,
 * clears BitmapCache and unregisters the receiver. onDestroy recycles the held bitmap, and
 * onActivityResult passes a preview's result back to the caller.
 */
package com.evnotra.xji.ncamera.view.activitys.filter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.cache.BitmapCache;
import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.constants.FilterIdTable;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.activitys.filter.widget.FilterThumbnailAdapter;
import com.evnotra.xji.ncamera.view.activitys.filter.widget.FilterSelectedListener;

import java.io.File;

public class FilterSelectActivity extends BaseActivity
  implements FilterSelectedListener
{
  private static final String TAG = FilterSelectActivity.class.getSimpleName();
  // Filters offered in the grid, in display order
  public static final int[] FILTER_VALUES = { 80, 12, 68, 67, 66, 13, 9, 19, 34,
      33, 22, 20, 26, 37, 45, 21, 35, 25, 14,
      16, 15, -16777159, 31, 18, 23, 36, -16777157, -16777158, 0, 40 };
  /**
   * Gets its adapter in each onResume and loses it in each onStop.
   */
  private GridView gridView;
  private FilterThumbnailAdapter adapter;
  /**
   * Created with the no-argument constructor while the activity is constructed, so it posts to
   * that thread's looper; it is handed to every adapter built in onResume.
   */
  Handler handler = new Handler();
  /**
   * Taken from the "fullpath" extra and used for the cache lookup, the decode, the adapter, the
   * existence check and the preview intent.
   */
  private String fullPath;
  /**
   * When true, the title is centered and the preview is started with request code 11 instead of
   * 10.
   */
  private boolean isAlternateView;
  private IntentFilter logoutFilter;
  private IntentFilter loginFilter;
  private LoginEventReceiver loginReceiver;
  /**
   * When false, a selection is returned to the caller at once with no preview screen.
   */
  private boolean showPreview = false;

  /**
   * Both callbacks do nothing; the receiver holds this listener only from onStart to onStop.
   */
  LoginCallback loginCallback = new LoginCallback()
  {
    @Override
    public final void onLoginStateChanged()
    {
    }

    @Override
    public final void onLoggedOut()
    {
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.debug(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_filter_selecte);
    Bundle extras = getIntent().getExtras();
    if (extras == null)
    {
      finish();
    }
    else
    {
      this.fullPath = extras.getString("fullpath");
      this.isAlternateView = extras.getBoolean("isalternateview", false);
      this.showPreview = extras.getBoolean("is_show_preview", false);
    }
    if (this.isAlternateView)
    {
      // Center the title instead of aligning it to the left
      ImageView titleView = (ImageView)findViewById(R.id.filter_select_title);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
      layoutParams.addRule(9, 0);
      layoutParams.addRule(13);
      titleView.setLayoutParams(layoutParams);
    }
    AppConfig.getInstance();
    Rect screenRect = AppConfig.getSizeRect(1);
    LinearLayout rootLayout = (LinearLayout)findViewById(R.id.filter_select_root);
    // Narrow screens get the tiled pattern: a width of 400 gives pattern_bg and a width of 401
    // gives bg_work.
    if (screenRect.width() <= 400)
      rootLayout.setBackgroundResource(R.drawable.pattern_bg);
    else
      rootLayout.setBackgroundResource(R.drawable.bg_work);
    AppConfig.getInstance();
    // Uses the bitmap AppConfig already holds for this path at size kind 2; only if there is none
    // is the file decoded, scaled to the size-2 rectangle in ARGB_8888.
    Bitmap bitmap = AppConfig.getCachedBitmap(this.fullPath, 2);
    if (bitmap == null)
    {
      AppConfig.getInstance();
      Rect rect = AppConfig.getSizeRect(2);
      bitmap = ImageUtils.readScaledBitmap(this.fullPath, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }
    // FilterBitmapHolder holds this bitmap statically and onDestroy recycles it, so it must not be
    // used after this activity is destroyed.
    FilterBitmapHolder.setSourceBitmap(bitmap);
    this.gridView = ((GridView)findViewById(R.id.grid_filter));
    // The filters are built once here; the receiver is registered with both in onStart and
    // unregistered in onStop, so listening follows each visible period.
    this.logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
    this.loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
    this.loginReceiver = new LoginEventReceiver();
    // Creates the mini-image folder under AppConfig.basePath if it does not exist yet.
    FileUtils.ensureDirectory(AppConfig.basePath + "/filter_mini_kind_image/");
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    this.loginReceiver.setListener(this.loginCallback);
    registerReceiver(this.loginReceiver, this.logoutFilter);
    registerReceiver(this.loginReceiver, this.loginFilter);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // A new adapter is needed on every resume because onStop sets the adapter to null and detaches
    // it from the grid.
    this.adapter = new FilterThumbnailAdapter(this, FILTER_VALUES, this.fullPath, this.handler);
    this.adapter.setOnFilterSelectedListener(this);
    this.gridView.setAdapter(this.adapter);
    File imageFile = new File(this.fullPath);
    Logger.debug(TAG, "seq editor mFullPath: " + this.fullPath + " imageFile path: " + imageFile.getAbsolutePath());
    // The check runs after the grid is set up, so a missing file still shows the toast and then
    // closes the screen.
    if (!imageFile.exists())
    {
      Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * Builds the launch intent that onCreate reads; isalternateview is always false from here.
   */
  public static Intent createIntent(Context context, String fullPath, boolean showPreview)
  {
    Intent intent = new Intent(context, FilterSelectActivity.class);
    intent.setFlags(603979776);
    intent.putExtra("fullpath", fullPath);
    intent.putExtra("isalternateview", false);
    intent.putExtra("is_show_preview", showPreview);
    return intent;
  }

  @Override
  protected void onPause()
  {
    Logger.debug(TAG, "onPause");
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    // The adapter and BitmapCache are released on every stop and rebuilt by the next onResume.
    this.gridView.setAdapter(null);
    this.adapter = null;
    BitmapCache.clearCache();
    this.loginReceiver.setListener(null);
    unregisterReceiver(this.loginReceiver);
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    Logger.debug(TAG, "onDestory()");
    // The bitmap is detached from FilterBitmapHolder before it is recycled, so the processor never
    // hands out a recycled bitmap.
    Bitmap bitmap = FilterBitmapHolder.getSourceBitmap();
    if (bitmap != null)
    {
      FilterBitmapHolder.setSourceBitmap(null);
      bitmap.recycle();
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // For request 10, RESULT_OK (-1) forwards the preview's data intent and closes this screen.
    // For request 11, RESULT_OK closes the screen with no data, and a cancel (0) records a cancel
    // but leaves the grid open for another pick. Other codes are ignored.
    if (requestCode == 10)
    {
      if (resultCode == -1)
      {
        setResult(-1, data);
        Logger.debug(TAG, "Result ok");
        finish();
      }
    }
    else if (requestCode == 11)
    {
      if (resultCode == -1)
      {
        setResult(-1);
        finish();
      }
      else if (resultCode == 0)
      {
        setResult(0);
      }
    }
  }

  @Override
  public final void onFilterSelected(int filterIndex, int filterType)
  {
    try
    {
      // filterIndex is used as an index into FilterIdTable.ids. A bad index or any other failure
      // is swallowed and the selection still goes ahead.
      DataManager.getInstance().sendClick(FilterIdTable.ids[filterIndex]);
    }
    catch (Exception ignored)
    {
      // Recording the selection is best effort only
    }
    // Without preview, the index and type are added to the launch intent (or to a new one if there
    // is none) and returned with RESULT_OK.
    if (!this.showPreview)
    {
      Intent intent = getIntent();
      if (intent == null)
        intent = new Intent();
      intent.putExtra("extra_selected_filter_index", filterIndex);
      intent.putExtra("extra_selected_filter_type", filterType);
      setResult(-1, intent);
      finish();
    }
    else if (this.isAlternateView)
    {
      // The preview gets the same FILTER_VALUES array, so its index points at the same entry the
      // grid used.
      startActivityForResult(FilterPreviewActivity.createIntent(this, this.fullPath, filterIndex, FILTER_VALUES, true), 11);
    }
    else
    {
      startActivityForResult(FilterPreviewActivity.createIntent(this, this.fullPath, filterIndex, FILTER_VALUES, false), 10);
    }
  }
}
