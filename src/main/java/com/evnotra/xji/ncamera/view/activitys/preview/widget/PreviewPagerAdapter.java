/*
 * Supplies one ZoomImageView fragment per UploadRecord in a list, passing each fragment its record
 * and a screen-size rectangle in its arguments. The pager reports the page it shows through
 * setPrimaryItem, which records the position and fragment used by the direction, current-fragment
 * and last-item queries. Because getItemPosition answers POSITION_NONE, every notifyDataSetChanged
 * drops and rebuilds all pages, including the one called from onLayoutChanged.
 */
package com.evnotra.xji.ncamera.view.activitys.preview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

import java.util.ArrayList;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
  private static final String TAG = PreviewPagerAdapter.class.getSimpleName();

  private ArrayList<UploadRecord> imageFiles;
  private String filePath;
  private Context context;
  private final Rect targetRect;
  /**
   * Static, so every adapter instance shares it; each constructor resets it to 0.
   */
  private static int lastPosition;
  private boolean movingForward;
  private Fragment currentFragment;

  public PreviewPagerAdapter(Context aContext, FragmentManager fm, String aFilePath,
      ArrayList<UploadRecord> aImageFiles) {
    super(fm);
    context = aContext;
    filePath = aFilePath;
    imageFiles = aImageFiles;
    lastPosition = 0;
    // Starts at (0, 0) with the display size in pixels. The same instance goes into every page's
    // arguments, and onLayoutChanged resizes it in place.
    targetRect = new Rect();
    final DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
    targetRect.right = dm.widthPixels;
    targetRect.bottom = dm.heightPixels;
  }

  @Override
  public final Fragment getItem(final int position) {
    final UploadRecord imageFile = imageFiles.get(position);
    final Rect rect = targetRect;
    final Bundle args = new Bundle();
    args.putParcelable("extra_target_rect", rect);
    args.putSerializable("extra_image_file_info", imageFile);
    return Fragment.instantiate(context, ZoomImageView.class.getName(), args);
  }

  @Override
  public final void setPrimaryItem(final ViewGroup viewGroup, final int position,
      final Object item) {
    final Fragment currentFragment = (Fragment) item;
    // Direction and current fragment are tracked only for a non-null item that isAdded(). The
    // superclass is called either way.
    if (currentFragment != null && currentFragment.isAdded()) {
      // The same or a lower position counts as forward. Going from 3 to 2, or staying on 3, sets
      // movingForward true; going from 3 to 4 sets it false.
      if (lastPosition - position >= 0) {
        this.movingForward = true;
      } else {
        this.movingForward = false;
      }
      lastPosition = position;
      this.currentFragment = currentFragment;
      super.setPrimaryItem(viewGroup, position, item);
    } else {
      super.setPrimaryItem(viewGroup, position, item);
    }
  }

  @Override
  public final int getCount() {
    // A null list is treated as empty.
    return imageFiles == null ? 0 : imageFiles.size();
  }

  // POSITION_NONE
  @Override
  public final int getItemPosition(final Object object) {
    return -2;
  }

  public final boolean isMovingForward() {
    return movingForward;
  }

  public final Fragment getCurrentFragment() {
    return currentFragment;
  }

  /** After a removal from the shared list: true when the shown position is now past its end. */
  public final boolean isLastItem() {
    // Example: the shown position is 4 out of five items and one item is removed. getCount becomes
    // 4, so this returns true.
    return lastPosition >= getCount();
  }

  /** Pages are rebuilt for the new screen size, or for a list that has changed. */
  public final void onLayoutChanged() {
    final DisplayMetrics dm = context.getResources().getDisplayMetrics();
    targetRect.set(0, 0, dm.widthPixels, dm.heightPixels);
    notifyDataSetChanged();
  }
}
