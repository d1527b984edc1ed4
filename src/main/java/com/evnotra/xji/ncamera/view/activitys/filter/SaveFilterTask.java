/*
 * Runs on a background thread to save the chosen filter, applied to an image, as a PNG, and
 * reports the outcome to FilterPreviewActivity. saveFilteredImage picks the target path, takes the
 * size-4 bitmap from FilterBitmapHolder, applies the filter and writes the file. Outside the
 * alternate view it also copies EXIF data, reads the source's stored location from MediaStore and
 * registers the new file. Each failure publishes one message id that onProgressUpdate shows as a
 * toast. onPostExecute removes dialog 76465 and, on success, finishes the activity with the saved
 * path.
 */
package com.evnotra.xji.ncamera.view.activitys.filter;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.nhn.android.device.camera.media.MediaStoreHelper;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;

import java.io.File;

final class SaveFilterTask extends AsyncTask
{
  /**
   * Set in the background step and read in onPostExecute; it names a written file only when the
   * result is true.
   */
  private String savePath;
  private String sourcePath;
  private int filterIndex;
  /**
   * The task reads its alternateView flag and calls generateFileName, removeDialog and
   * finishWithResult on it.
   */
  final FilterPreviewActivity activity;

  SaveFilterTask(FilterPreviewActivity activity, int filterIndex, String sourcePath)
  {
    this.activity = activity;
    this.filterIndex = filterIndex;
    this.sourcePath = sourcePath;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return saveFilteredImage();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // saveFilteredImage always returns a Boolean, so this cast holds.
    Boolean saved = (Boolean)result;
    this.activity.removeDialog(76465);
    // On failure the reason has already been shown through onProgressUpdate; only a garbage
    // collection is requested, and the activity stays open.
    if (!saved.booleanValue())
    {
      System.gc();
    }
    else
    {
      Toast.makeText(this.activity, this.activity.getResources().getString(R.string.toast_filter_save_ok), Toast.LENGTH_SHORT).show();
      this.activity.removeDialog(76465);
      this.activity.finishWithResult(this.savePath);
    }
  }

  @Override
  protected final void onProgressUpdate(Object[] values)
  {
    // Every publishProgress call passes exactly one string resource id, so only the first element
    // is read.
    Integer[] messageIds = (Integer[])values;
    Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(messageIds[0].intValue()), 0);
    toast.setGravity(17, 0, 0);
    toast.show();
  }

  private Boolean saveFilteredImage()
  {
    // In the alternate view the filtered PNG overwrites the source file itself.
    if (this.activity.alternateView)
      this.savePath = this.sourcePath;
    else
      this.savePath = this.activity.generateFileName(this.filterIndex);
    // Parent folders are created only when the target does not exist; an IllegalStateException
    // aborts with the folder error message.
    if (!new File(this.savePath).exists())
    {
      try
      {
        FileUtils.ensureParentDirectory(this.savePath);
      }
      catch (IllegalStateException e)
      {
        Logger.error(FilterPreviewActivity.TAG, "Couldn't create parent folders." + e.getMessage());
        publishProgress(new Integer[] { Integer.valueOf(R.string.filter_save_fail_create_folder) });
        return false;
      }
    }
    String filteredPath = FilterBitmapHolder.getFilteredPath(this.sourcePath, 4, this.filterIndex);
    new File(filteredPath);
    // The filter is applied to the size-4 bitmap; null aborts with filter_save_fail_1.
    Bitmap sourceBitmap = FilterBitmapHolder.getScaledBitmap(4);
    if (sourceBitmap == null)
    {
      publishProgress(new Integer[] { Integer.valueOf(R.string.filter_save_fail_1) });
      return false;
    }
    // A null result from applying the filter aborts with filter_save_fail_2.
    Bitmap filteredBitmap = FilterBitmapHolder.applyFilter(this.activity, sourceBitmap, this.filterIndex);
    if (filteredBitmap == null)
    {
      Logger.debug(FilterPreviewActivity.TAG, "save filter - getFilterBitmap() is null");
      publishProgress(new Integer[] { Integer.valueOf(R.string.filter_save_fail_2) });
      return false;
    }
    // On a failed write a partial copy is deleted (the source, written in place, is kept), and the
    // failure is reported as lack of storage space.
    boolean written = ImageUtils.savePngToFile(this.savePath, filteredBitmap);
    Logger.debug(FilterPreviewActivity.TAG, "filer save filtering...");
    if (!written)
    {
      publishProgress(new Integer[] { Integer.valueOf(R.string.filter_save_fail_space_lack) });
      if (filteredBitmap != null)
        filteredBitmap.recycle();
      Logger.debug(FilterPreviewActivity.TAG, "save filter - fail : storage space is small");
      if (!this.activity.alternateView)
        FileUtils.deleteFileOrDirectory(this.savePath);
      return false;
    }
    // Only a newly named file gets the source's GPS EXIF, the app EXIF and a MediaStore entry; an
    // overwritten source is left with its existing record.
    if (!this.activity.alternateView)
    {
      MediaStoreHelper.copyGpsExifInfo(this.sourcePath, this.savePath);
      MediaStoreHelper.addAppExifInfo(SettingsManager.getInstance(this.activity.getApplicationContext()), this.savePath);
      // Take over the location stored for the source image, if the query succeeds
      Location location = null;
      Cursor cursor = null;
      try
      {
        // Finds the source's MediaStore row by matching its _data path.
        cursor = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { "latitude", "longitude" }, "_data = ?", new String[] { this.sourcePath }, null);
        double latitude = 0.0D;
        double longitude = 0.0D;
        // When no row matches or no coordinates are stored, no location is created.
        if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1))
        {
          latitude = cursor.getDouble(0);
          longitude = cursor.getDouble(1);
          location = new Location("gps");
          location.setLatitude(latitude);
          location.setLongitude(longitude);
          Logger.debug(FilterPreviewActivity.TAG, "location : " + location.toString());
        }
      }
      catch (SQLException e)
      {
        // Save without a location
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
      // location stays null here if the query threw an SQLException or found no coordinates.
      MediaStoreHelper.insertImageIntoMediaStore(this.activity.getApplicationContext(), this.savePath, "image/png", 0, location, System.currentTimeMillis());
    }
    // Only the filtered bitmap is recycled; the source bitmap from the holder is left alone.
    if (filteredBitmap != null)
      filteredBitmap.recycle();
    return true;
  }
}
