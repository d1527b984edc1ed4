/*
 * Post-capture helpers for saved media files. They stamp app identification into a JPEG's EXIF,
 * copy GPS tags from one file's EXIF to another, and register images and videos with the
 * MediaStore, followed by a new-picture or new-video broadcast. Each EXIF routine opens the file
 * with ExifInterface, sets tags and calls saveAttributes, logging and swallowing any IOException.
 * The insert routines build ContentValues from the path, MIME type, date and extra fields, skip
 * paths under a directory derived from the external cache dir, and return the inserted Uri or
 * null.
 */
package com.nhn.android.device.camera.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

import java.io.File;
import java.io.IOException;

/**
 * 사진정보를 미디어스토어에 삽입하는 역할을 담당하는 클래스
 */

public class MediaStoreHelper {
    private static final String LOG_TAG = MediaStoreHelper.class.getSimpleName();
    /**
     * Each action is sent with the inserted Uri as the Intent's data.
     */
    private static final String ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";
    private static final String ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO";

    /**
     * Make and Model are always overwritten with strings built from the brand, SDK level, model
     * name and app version code. Software is written only when capture options are enabled and
     * auto options disabled; otherwise any existing Software tag stays as it was.
     */
    public static void addAppExifInfo(SettingsManager settingsManager, String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            String make = String.format("SnapPix (%s : av%d)", Build.BRAND, Build.VERSION.SDK_INT);
            String model = String.format("SnapPix (%s : nv%d)", Build.MODEL, settingsManager.getAppVersionCode());
            if (settingsManager.getCaptureOptions().isEnabled()) {
                if (settingsManager.getAutoOptions().isDisabled()) {
                    exifInterface.setAttribute(ExifInterface.TAG_SOFTWARE, String.format("%s/%d %s", "SnapPix", settingsManager.getAppVersionCode(), "(ND_AU_OFF)"));
                }
            }
            exifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, make);
            exifInterface.saveAttributes();
        } catch (IOException e) {
            Logger.error(LOG_TAG, "addSnapPixExifInfo err : " + e.toString());
        }
    }

    /**
     * Reads the source EXIF and delegates. An IOException opening the source is logged here, while
     * one on the target is logged by the overload.
     */
    public static void copyGpsExifInfo(String fromPath, String toPath) {
        try {
            copyGpsExifInfo(new ExifInterface(fromPath), toPath);
        } catch (IOException exif) {
            Logger.error(LOG_TAG, "copyExifInfo err : " + exif.toString());
        }
    }

    /** The same copy from tags already read, so toPath may be the source's own file, written over since. */
    public static void copyGpsExifInfo(ExifInterface fromExif, String toPath) {
        try {
            ExifInterface toExif = new ExifInterface(toPath);
            int sdkVersion = Build.VERSION.SDK_INT;
            // Only tags present in the source are copied, so target tags the source lacks stay
            // untouched, and saveAttributes rewrites the file even when nothing was copied.
            // Altitude tags need SDK 9 or newer and the processing method SDK 8 or newer, while
            // latitude, longitude and their refs are copied at any level.
            if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
                if (fromExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                    toExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, fromExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
                }
                if (fromExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
                    toExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, fromExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
                }
            }
            if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                if (fromExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
                    toExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, fromExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
                }
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, fromExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            }
            if (fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                toExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, fromExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            }
            toExif.saveAttributes();
        } catch (IOException exif) {
            Logger.error(LOG_TAG, "copyExifInfo err : " + exif.toString());
        }
    }

    /**
     * The exclusion is a substring match against the directory two levels above the external cache
     * dir. A file anywhere beneath it is neither inserted nor announced, and null is returned.
     */
    public static Uri insertImageIntoMediaStore(Context context, String filePath, String mimeType,
                                                int orientation, Location location, long dateTaken) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        // 앱의 외부 저장소 디렉터리 안의 파일은 미디어스토어에 넣지 않음
        if (resolver != null && !filePath.contains(context.getExternalCacheDir().getParentFile().getParent())) {
            ContentValues values = new ContentValues(11);
            values.put("title", getFileName(filePath));
            values.put("mime_type", mimeType);
            values.put("orientation", orientation);
            values.put("_data", filePath);
            values.put("datetaken", dateTaken);
            // Without a location the row has no latitude or longitude columns; orientation is
            // stored exactly as passed.
            if (location != null) {
                values.put("latitude", location.getLatitude());
                values.put("longitude", location.getLongitude());
            }
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The broadcast goes out after the insert, carrying whatever Uri the resolver
            // returned.
            context.sendBroadcast(new Intent(ACTION_NEW_PICTURE, uri));
        }
        return uri;
    }

    /**
     * Unlike the image path, the exclusion test runs before the null-resolver check, so a
     * non-excluded file is still logged even when no insert happens.
     */
    public static Uri insertVideoIntoMediaStore(Context context, String filePath, String mimeType,
                                                long dateTaken, long durationMs) {
        Uri uri = null;

        ContentResolver resolver = context.getContentResolver();
        if (!filePath.contains(context.getExternalCacheDir().getParentFile().getParent())) {
            if (resolver != null) {
                ContentValues values = new ContentValues(7);
                values.put("title", getFileName(filePath));
                values.put("_display_name", getFileName(filePath));
                values.put("datetaken", dateTaken);
                values.put("mime_type", mimeType);
                values.put("_data", filePath);
                File file = new File(filePath);
                // A missing file records a size of 0 instead of failing the insert.
                values.put("_size", file.exists() ? file.length() : 0);
                values.put("duration", durationMs);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                context.sendBroadcast(new Intent(ACTION_NEW_VIDEO, uri));
            }
            Logger.info(LOG_TAG, "addVideoInfoGallery file = " + filePath);
            Logger.info(LOG_TAG, "addVideoInfoGallery date = " + dateTaken);
        }

        return uri;
    }

    /**
     * Takes the text after the last '/', so "/sdcard/DCIM/a.jpg" gives "a.jpg". A path without '/'
     * is returned whole, since lastIndexOf gives -1 and -1 plus 1 is 0, and null gives "".
     */
    private static String getFileName(String path) {
        return path == null ? "" : path.substring(path.lastIndexOf("/") + 1, path.length());
    }
}
