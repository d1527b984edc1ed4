/*
 * Static helpers for the capture screens that switch between the photo and video activities and
 * build timestamped output paths. They also find the newest photo or video in the album folder
 * through MediaStore. createOutputFilePath depends on getSaveDirectory, which canonicalizes the
 * stored directory and saves it back, so reading the path can also rewrite the setting.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.VideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraHelper2 {
	public static final Rect RECT_1024X768 = new Rect(0, 0, 1024, 768);
	public static final Rect RECT_1280X960 = new Rect(0, 0, 1280, 960);
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an instance of the target that is already in the back
	 * stack. The intent flag and the zero transition both suppress animation.
	 */
	private static void startActivityWithFlags(Activity activity, Class cls)
	{
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	public static void startVideoActivity(final Activity activity) {
		startActivityWithFlags(activity, VideoActivity.class);
	}

	public static void startCameraActivity(final Activity activity) {
		startActivityWithFlags(activity, CameraActivity.class);
	}

	/**
	 * The name is V or P, then a two-digit year, month and day, an underscore, then hour, minute
	 * and second, then .3gp or .jpg. Two calls in the same second give the same path.
	 */
	public static String createOutputFilePath(boolean video,boolean preferSdCard) {
		final SimpleDateFormat pictureSdf = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA);
		final Date now = new Date();
		String saveDir = getSaveDirectory(preferSdCard);

		FileUtils.ensureDirectory(saveDir);
		if (video) {
			return saveDir + "/V" + pictureSdf.format(now) + ".3gp";
		} else {
			return  saveDir + "/P" + pictureSdf.format(now) + ".jpg";
		}
	}

	public static String getSaveDirectory(boolean preferSdCard) {
		String currDir = SettingsManager.getInstance(DataManager.getInstance().getContext()).getStoragePrefs().getSavePath();
		// 기존 값이 있는데, 디렉토리가 없다면 저장경로를 초기화한다.(초기화하면, 이 if 문에 걸려서 디폴트 값으로 변경됨.)
		if (!FileUtils.fileExists(currDir)) {
			currDir = "";

			// 기본값 설정이 필요한 경우 현재 디렉토리를 초기화 한다.
			if (org.apache.commons.lang3.StringUtils.isBlank(currDir)) {
				String mountDir;
				// The SD card is used only when one is found and preferSdCard is true. Otherwise
				// the primary external storage root is used.
				if (FileUtils.findExternalSdCardPath() != null && preferSdCard) {
					mountDir = FileUtils.findExternalSdCardPath() + "";
				} else {
					mountDir = FileUtils.getExternalStorageDirectory().getAbsolutePath();
				}
				// This folder name matches the BUCKET_DISPLAY_NAME filter in getLatestMediaInfo,
				// so saved files are the ones found there.
				currDir = mountDir + "/" + Environment.DIRECTORY_DCIM + "/NaverCamera";
			}
		}

		// 기존값이랑 비교해서 다르면, 갱신.
		String newCurrDir = getCanonicalPathOrEmpty(currDir);

		// For example, a stored /x/a/../b canonicalizes to at least /x/b, differs from the stored
		// value, and is written back.
		if (!currDir.equals(newCurrDir)) {
			SettingsManager.getInstance(DataManager.getInstance().getContext()).getStoragePrefs().setSavePath(newCurrDir);
			currDir = newCurrDir;
		}

		return currDir;
	}

	/**
	 * Returns "" for null or empty input. If canonicalization throws, the input string is returned
	 * unchanged.
	 */
	public static String getCanonicalPathOrEmpty(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}

		File parsedFile = new File(filePath);

		try {
			filePath = parsedFile.getCanonicalPath();
		} catch (Exception e) {
			// 처리 없음.
		}
		return filePath;
	}

	/**
	 * Returns {path, MIME type} of the newest video or image in the album folder. It returns null
	 * when the available cursors hold no rows, and {"", ""} when both queries return null.
	 */
	public static String[] getLatestMediaInfo(Context context){
		String[] info = new String[]{"",""};
		Uri viduUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = context.getContentResolver();

		// When DATE_TAKEN is 0, DATE_MODIFIED (seconds) times 1000 is aliased as DATE_TAKEN, so
		// sorting and reads use milliseconds. For example, 0 and 1500 give 1500000.
		String[] columns = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.MIME_TYPE, "(CASE WHEN " + MediaStore.Video.VideoColumns.DATE_TAKEN + " = 0 THEN " + MediaStore.Video.Media.DATE_MODIFIED + " * 1000 ELSE " + MediaStore.Video.VideoColumns.DATE_TAKEN + " END) as " + MediaStore.Video.VideoColumns.DATE_TAKEN};

		// Both queries reuse the video column names. Rows are sorted newest first with ties broken
		// by path ascending, so only the first row matters.
		Cursor vidCursor = cr.query(viduUri, columns, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME+ " = 'NaverCamera'", null, MediaStore.Video.VideoColumns.DATE_TAKEN+" DESC, " +MediaStore.Video.VideoColumns.DATA+" ASC");
		Cursor imgCursor = cr.query(imgUri, columns, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME+ " = 'NaverCamera'", null,  MediaStore.Images.Media.DATE_TAKEN+" DESC, " +MediaStore.Images.Media.DATA+" ASC");

		// Long.MIN_VALUE marks a side with no rows, so any real time on the other side wins.
		long mostRecentVideoTime = Long.MIN_VALUE;
		long mostRecentImgTime = Long.MIN_VALUE;
		info[0] = new String();
		info[1] = new String();

		if (vidCursor != null && imgCursor != null) {
			if (vidCursor.getCount() == 0 && imgCursor.getCount() == 0) {
				vidCursor.close();
				imgCursor.close();
				return null;
			} else {
				if (vidCursor.getCount() > 0) {
					vidCursor.moveToFirst();
					mostRecentVideoTime = vidCursor.getLong(vidCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
				}
				if (imgCursor.getCount() > 0) {
					imgCursor.moveToFirst();
					mostRecentImgTime = imgCursor.getLong(imgCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
				}

				// The comparison is strict, so equal times pick the image.
				if(mostRecentVideoTime > mostRecentImgTime){
					info[0] = vidCursor.getString(vidCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)); //uri
					info[1] = vidCursor.getString(vidCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)); //uri
				} else {
					info[0] = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)); //uri
					info[1] = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)); //uri
				}
			}
		} else if (vidCursor != null) {
			// With a single usable cursor, its first row is taken directly. An empty cursor is
			// closed and null is returned.
			if (vidCursor.moveToFirst()) {
				info[0] = vidCursor.getString(vidCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)); //uri
				info[1] = vidCursor.getString(vidCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)); //uri
			} else {
				vidCursor.close();
				return null;
			}
		} else if (imgCursor != null) {
			if (imgCursor.moveToFirst()) {
				info[0] = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)); //uri
				info[1] = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)); //uri
			} else {
				imgCursor.close();
				return null;
			}
		}

		if( imgCursor != null ) imgCursor.close();
		if( vidCursor != null ) vidCursor.close();

		return info;
	}
}
