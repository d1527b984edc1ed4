/*
 * Reads image and video entries from the Android MediaStore into UploadRecord lists, optionally
 * limited to one bucket_display_name album. It then drops adjacent repeated paths and files absent
 * on disk, and sorts the rest newest first. Each record carries the row ID as index, the file
 * path, the MIME type as rawName and the capture time in milliseconds as size. Other helpers
 * delete a record's row and file, find a path's list position, and collect display details for a
 * single file.
 */
package com.evnotra.xji.ncamera.view.activitys.preview.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MediaLoader {
    private static final String TAG = MediaLoader.class.getSimpleName();

    /**
     * Delegates unchanged to queryAllMedia.
     */
    public static ArrayList<UploadRecord> getAllMedia(ContentResolver cr,
            String albumName) {
        return queryAllMedia(cr, albumName);
    }

    /**
     * An empty or null albumName drops the selection, so every image and video is returned.
     */
    public static ArrayList<UploadRecord> queryAllMedia(ContentResolver cr,
            String albumName) {
        ArrayList<UploadRecord> items = new ArrayList<UploadRecord>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = "bucket_display_name=?";
        String[] selectionArgs = new String[] { albumName };
        if (TextUtils.isEmpty(albumName)) {
              selection = null;
              selectionArgs = null;
          }
        // Column 0 is _ID, which is read by position below. The last expression falls back to
        // date_modified, which is in seconds, times 1000 when datetaken is 0, so date_modified
        // 1500 yields 1500000 ms. Its alias lets getColumnIndex("datetaken") find it.
        String[] fileColumns = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, 
                "(CASE WHEN datetaken = 0 THEN date_modified * 1000 ELSE datetaken END) as datetaken"
                };
        // Both tables use the same projection and selection; a null cursor simply contributes no
        // items.
        Cursor imgCursor = cr.query(images, fileColumns, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN+" DESC");
        Cursor videoCursor = cr.query(videos, fileColumns, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN+" DESC");
        UploadRecord item;
        if(imgCursor!=null){
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body is
            // skipped.
            imgCursor.moveToFirst();
            while(!imgCursor.isAfterLast()){
                item = new UploadRecord();
                int index = imgCursor.getInt(0);
                String path = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String type = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                Long dt = imgCursor.getLong(imgCursor.getColumnIndex("datetaken"));
                
                item.setIndex(index);
                item.setPath(path);
                item.setRawName(type);
                // size holds the timestamp, which both the merge and the comparator order by.
                item.setSize(dt);
                
                items.add(item);
                imgCursor.moveToNext();
            }
            imgCursor.close();
        }
        if(videoCursor != null){
            videoCursor.moveToFirst();
            // i carries the search start across videos, so each scan begins just past the
            // previously inserted video.
            int i = 0;
            while(!videoCursor.isAfterLast()){
                item = new UploadRecord();
                int index = videoCursor.getInt(0);
                String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String type = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                Long dt = videoCursor.getLong(videoCursor.getColumnIndex("datetaken"));
                
                item.setIndex(index);
                item.setPath(path);
                item.setRawName(type);
                item.setSize(dt);
                
                // insert after every newer entry, continuing from the previous insertion point
                int index1 = i;
                // Each entry newer than dt moves the insertion point past it. With image times
                // [50, 30, 10] and a video at 40, index1 becomes 1, the list becomes [50, 40, 30,
                // 10] and i becomes 2, so a later video at 20 lands at index 3. This relies on
                // rows arriving newest first, as the DESC order requests.
                for (; i < items.size(); i++) {
                    if(items.get(i).getSize() > dt){
                        index1=i+1;//降序
                    }
                }
               
                // With no newer entry from i onward, the video goes at position i.
                items.add(index1, item);
                i = index1 +1;
                
                videoCursor.moveToNext();
            }
            videoCursor.close();
        }
        
        // Duplicates are checked on the merged list, so only equal paths that sit next to each
        // other are dropped. The missing-file pass also removes null paths before the comparator's
        // path tie-break runs.
        removeConsecutiveDuplicates(items);
        removeMissingFiles(items);
        
          Comparator<UploadRecord> comparator = new Comparator<UploadRecord>(){
              // reverse is fixed at 1, so reversed is -1 and larger sizes sort first. Comparing 5
              // with 9 returns 1, placing 9 ahead; equal sizes fall back to ascending path order.
              private final int reverse = 1;
              @Override
              public int compare(UploadRecord i1, UploadRecord i2) {
                  int reversed = reverse == 1 ? -1 : 1;
                  if (i1.getSize() < i2.getSize()) {
                      return -1 * reversed;
                  } else if (i1.getSize() > i2.getSize()) {
                      return 1 * reversed;
                  }
                  return i1.getPath().compareTo(i2.getPath());
              }
          };
          // This full sort sets the final order; the merge above only decides which records were
          // adjacent during duplicate removal.
          Collections.sort(items, comparator);

        
        return items;
    }

    /**
     * Same pipeline as queryAllMedia, restricted to the image table and without a merge step.
     */
    public static ArrayList<UploadRecord> queryImages(ContentResolver cr,
            String albumName) {
        ArrayList<UploadRecord> items = new ArrayList<UploadRecord>();
      Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
      String selection = "bucket_display_name=?";
      String[] selectionArgs = new String[] { albumName };
      if (TextUtils.isEmpty(albumName)) {
            selection = null;
            selectionArgs = null;
        }
      String[] fileColumns = new String[]{
              MediaStore.MediaColumns._ID,
              MediaStore.MediaColumns.DATA,
              MediaStore.MediaColumns.MIME_TYPE, 
              "(CASE WHEN datetaken = 0 THEN date_modified * 1000 ELSE datetaken END) as datetaken"
              };
      Cursor imgCursor = cr.query(images, fileColumns, selection, selectionArgs, orderBy);
      UploadRecord item;
      if(imgCursor!=null){
          imgCursor.moveToFirst();
          while(!imgCursor.isAfterLast()){
              item = new UploadRecord();
              int index = imgCursor.getInt(0);
              String path = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
              String type = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
              Long dt = imgCursor.getLong(imgCursor.getColumnIndex("datetaken"));
              
              item.setIndex(index);
              item.setPath(path);
              item.setRawName(type);
              item.setSize(dt);
              
              items.add(item);
              imgCursor.moveToNext();
          }
          imgCursor.close();
      }
      
      removeConsecutiveDuplicates(items);
      removeMissingFiles(items);
      
      Comparator<UploadRecord> comparator = new Comparator<UploadRecord>(){
          private final int reverse = 1;
          @Override
          public int compare(UploadRecord i1, UploadRecord i2) {
              int reversed = reverse == 1 ? -1 : 1;
              if (i1.getSize() < i2.getSize()) {
                  return -1 * reversed;
              } else if (i1.getSize() > i2.getSize()) {
                  return 1 * reversed;
              }
              return i1.getPath().compareTo(i2.getPath());
          }
      };
      Collections.sort(items, comparator);
        
      return items;
    }
    
    /**
     * Video counterpart of queryImages; the local named images holds the video table URI.
     */
    public static ArrayList<UploadRecord> queryVideos(ContentResolver cr,
            String albumName) {
        ArrayList<UploadRecord> items = new ArrayList<UploadRecord>();
      Uri images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
      String selection = "bucket_display_name=?";
      String[] selectionArgs = new String[] { albumName };
      if (TextUtils.isEmpty(albumName)) {
            selection = null;
            selectionArgs = null;
        }
      String[] fileColumns = new String[]{
              MediaStore.MediaColumns._ID,
              MediaStore.MediaColumns.DATA,
              MediaStore.MediaColumns.MIME_TYPE, 
              "(CASE WHEN datetaken = 0 THEN date_modified * 1000 ELSE datetaken END) as datetaken"
              };
      Cursor imgCursor = cr.query(images, fileColumns, selection, selectionArgs, orderBy);
      UploadRecord item;
      if(imgCursor!=null){
          imgCursor.moveToFirst();
          while(!imgCursor.isAfterLast()){
              item = new UploadRecord();
              int index = imgCursor.getInt(0);
              String path = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
              String type = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
              Long dt = imgCursor.getLong(imgCursor.getColumnIndex("datetaken"));
              
              item.setIndex(index);
              item.setPath(path);
              item.setRawName(type);
              item.setSize(dt);
              
              items.add(item);
              imgCursor.moveToNext();
          }
          imgCursor.close();
      }
      
      removeConsecutiveDuplicates(items);
      removeMissingFiles(items);
      
      Comparator<UploadRecord> comparator = new Comparator<UploadRecord>(){
          private final int reverse = 1;
          @Override
          public int compare(UploadRecord i1, UploadRecord i2) {
              int reversed = reverse == 1 ? -1 : 1;
              if (i1.getSize() < i2.getSize()) {
                  return -1 * reversed;
              } else if (i1.getSize() > i2.getSize()) {
                  return 1 * reversed;
              }
              return i1.getPath().compareTo(i2.getPath());
          }
      };
      Collections.sort(items, comparator);
        
      return items;
    }

    /**
     * Only an upper bound is checked. The entry is removed from the list before deleteMedia runs
     * and stays removed even when that returns false.
     */
    public static boolean deleteAt(ArrayList<? extends UploadRecord> cbs,
            Context context, int position) {
        if (cbs.size() > position) {
            UploadRecord mf = cbs.get(position);
            cbs.remove(position);
            return deleteMedia(mf, context);
        }
        return false;
    }

    public static boolean deleteMedia(UploadRecord mf, Context context) {
        boolean isDeleted = false;
        if (mf != null) {
            // Any encodedName other than exactly "image" targets the video table.
            Uri items = "image".equals(mf.getEncodedName()) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            try {
                // The row is matched by its _data column against the record's file path.
                context.getContentResolver().delete(items, "_data=?",
                        new String[] { mf.getPath() });
            } catch (SQLiteDiskIOException e) {
                // A disk I/O error on the row delete is logged with the table URI and returns
                // false before the file is touched.
                AppErrorLog.write(
                        TAG,
                        String.format("delete uri = %s",
                                new Object[] { items.toString() }));
                return false;
            }
            // After the row delete, the file on disk and its AppConfig entry are removed. The
            // method returns false only for a null record or the I/O error above.
            FileUtils.deleteFileOrDirectory(mf.getPath());
            AppConfig.getInstance();
            AppConfig.removePath(mf.getPath());
            isDeleted = true;
        }
        return isDeleted;
    }

    /**
     * Returns the position of the first record whose path equals path, or items.size() when none
     * matches; an empty or null path gives 0. For paths [a, b, c], "c" gives 2 and "x" gives 3.
     */
    public static int indexOfPath(ArrayList<UploadRecord> items, String path) {
        int index = 0;
        if (!TextUtils.isEmpty(path)) {
            Iterator<UploadRecord> iterator = items.iterator();
            while (iterator.hasNext()) {
                if (path.equals(iterator.next().getPath())) {
                    break;
                }
                index++;
            }
        }
        return index;
    }

    public static String[] queryMediaInfo(ContentResolver cr, String path, String mime) {
        // Slots hold title, MIME type, formatted date, bucket name, latitude, longitude,
        // orientation and path in that order; when no row matches, every slot stays null.
        String[] mediaContent = new String[8];
        String[] selectionArgs = new String[]{path};
        String selection = "_data=?";
        Uri qmediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String mediaType = getMediaType(mime);
        // Only a "video" major type selects the video table; a null or any other MIME queries
        // images.
        if("video".equals(mediaType)){
            qmediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // A null projection returns every column, so the extra columns are looked up by name; only
        // the first matching row is read.
        Cursor imgCursor = cr.query(qmediaUri, null, selection, selectionArgs, null);
        if(imgCursor != null && imgCursor.getCount() != 0){
            imgCursor.moveToFirst();
            String mediaPath = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            String title = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            String mimeType = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
            // The date comes from the file's last-modified time on disk, not from a MediaStore
            // column.
            Long dateTaken = new File(imgCursor.getString(imgCursor.getColumnIndex(MediaStore.MediaColumns.DATA))).lastModified();
            String bucketDisplayName = imgCursor.getString(imgCursor.getColumnIndex("bucket_display_name"));
            String latitude = imgCursor.getString(imgCursor.getColumnIndex("latitude"));
            String longitude = imgCursor.getString(imgCursor.getColumnIndex("longitude"));
            String orientation = "";
            // Orientation is read only for images; videos and unknown types keep an empty string.
            if("image".equals(mediaType)){
                orientation = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
            }
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Calendar.getInstance uses the device's default time zone, so the formatted date is
            // local time.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateTaken);
            String dateToStr = sdf.format(cal.getTime());
            Logger.debug(TAG, dateTaken+" = "+dateToStr);
            
            mediaContent[0] = title;
            mediaContent[1] = mimeType;
            mediaContent[2] = dateToStr;
            mediaContent[3] = bucketDisplayName;
            mediaContent[4] = latitude;
            mediaContent[5] = longitude;
            mediaContent[6] = orientation;
            mediaContent[7] = mediaPath;
            
            imgCursor.close();
        } else if (imgCursor != null) {
            imgCursor.close();
        }
        return mediaContent;
    }

    /**
     * Returns the text before the first slash, lowercased. "Video/MP4" gives "video", a value with
     * no slash comes back whole in lowercase, and null gives an empty result.
     */
    public static String getMediaType(String mime){
        String mediaType = "";
        if(mime == null){
            return mediaType;
        }else{
            mediaType = mime.split("/")[0].toLowerCase();
        }
        return mediaType;
    }
    
    /**
     * Marks each record whose path equals the last kept path, so a run of adjacent equal paths
     * shrinks to its first record. Equal paths separated by another path both survive.
     */
    private static void removeConsecutiveDuplicates(
            ArrayList<UploadRecord> items) {
        if ((items != null) && (items.size() > 0)) {
            ArrayList<UploadRecord> duplicates = new ArrayList<UploadRecord>();
            String previousPath = "";
            Iterator<UploadRecord> iterator = items.iterator();
            while (iterator.hasNext()) {
                UploadRecord item = iterator.next();
                if (previousPath.equals(item.getPath())) {
                    duplicates.add(item);
                } else {
                    previousPath = item.getPath();
                }
            }
            items.removeAll(duplicates);
        }
    }

    /**
     * Drops records with a null or empty path and those whose file no longer exists on disk,
     * checked with File.exists.
     */
    private static void removeMissingFiles(ArrayList<UploadRecord> items) {
        if ((items != null) && (items.size() > 0)) {
            ArrayList<UploadRecord> missingFiles = new ArrayList<UploadRecord>();
            Iterator<UploadRecord> iterator = items.iterator();
            while (iterator.hasNext()) {
                UploadRecord item = iterator.next();
                if (TextUtils.isEmpty(item.getPath())) {
                    missingFiles.add(item);
                } else if (!new File(item.getPath()).exists()) {
                    missingFiles.add(item);
                }
            }
            items.removeAll(missingFiles);
        }
    }
}
