/*
 * Loads the gallery thumbnail for the camera screen's thumbnail view off the UI thread. When no
 * path is given, the newest media entry supplies both the path and the MIME type. Images use their
 * EXIF thumbnail and anything else a video thumbnail. The bitmap is scaled to cover the view's
 * measured size, then set on the view in onPostExecute.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;

import java.lang.ref.WeakReference;

/**
 * 갤러리 썸네일을 로드하는 task
 *
 */
final class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

    final CameraBaseActivity activity;                                                // Activity
    /**
     * Weak, so the task does not keep the ImageView reachable; it is dereferenced only at post
     * time.
     */
    private final WeakReference<ImageView> imageViewRef;                            // ImageView
    /**
     * When imagePath starts as null, this field and mimeType are both filled from the latest media
     * query.
     */
    private String imagePath;                                                        // 이미지경로
    private String mimeType;                                                        // MIME

    public ThumbnailLoadTask(CameraBaseActivity activity, String imagePath, String mimeType) {
        this.activity = activity;
        this.imageViewRef = new WeakReference<ImageView>(activity.thumbnailView);

        this.imagePath = imagePath;
        this.mimeType = mimeType;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        return loadThumbnail();
    }

    private Bitmap loadThumbnail() {

        Bitmap thumbnail = null;
        try {
            if (imagePath == null) {                                                            // 경로가 없으면 최근 미디어 정보 조회
                String[] mediaInfo = CameraHelper2.getLatestMediaInfo(activity);
                if (mediaInfo == null) {
                    imagePath = null;
                    mimeType = null;
                } else {
                    imagePath = mediaInfo[0];
                    mimeType = mediaInfo[1];
                }
            }
        } catch (SQLiteDiskIOException e) {

            // A disk I/O failure in the media query ends loading with a null result. Before that,
            // it logs whether the activity was finishing and its media type.
            AppErrorLog.error(CameraBaseActivity.TAG, String.format("activity is finished : %b\r\nmCurrentShootMode = %d\r\nerr = %s", activity.isFinishing(), activity.mediaType, e.toString()));
            return thumbnail;
        }

        if (imagePath != null) {
            // Any MIME type that does not contain "image" is treated as video.
            if (mimeType.contains("image")) {
                thumbnail = ImageUtils.getExifThumbnail(imagePath);
            } else {
                thumbnail = ImageUtils.getVideoThumbnail(activity.getContentResolver(), imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                // MICRO_KIND is tried first; MINI_KIND is tried only when that yields null.
                if (thumbnail == null)
                    thumbnail = ImageUtils.getVideoThumbnail(activity.getContentResolver(), imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
            }
        }

        // 썸네일 뷰 크기에 맞게 스케일
        if (thumbnail != null) {
            float sizex = (float) activity.thumbnailView.getMeasuredWidth() / thumbnail.getWidth();
            float sizey = (float) activity.thumbnailView.getMeasuredHeight() / thumbnail.getHeight();
            // Taking the larger ratio makes the bitmap reach the view size in both directions. For
            // example, a 160x120 thumbnail for a 100x100 view gives ratios 0.625 and 0.833, so it
            // becomes 133x100.
            float ratio = Math.max(sizex, sizey);
            float fx = thumbnail.getWidth() * ratio;
            float fy = thumbnail.getHeight() * ratio;
            // A view that has not been measured gives ratio 0, and a result under one pixel is
            // rejected; in both cases the unscaled bitmap is kept.
            if (ratio != 0 && fx >= 1 && fy >= 1) {
                Bitmap scaledThumbnail = Bitmap.createScaledBitmap(thumbnail, (int) (fx), (int) (fy), true);
                // createScaledBitmap may return the source itself when the size is unchanged, so
                // the source is recycled only when a different bitmap came back.
                if (scaledThumbnail != thumbnail) {
                    thumbnail.recycle();
                }
                thumbnail = scaledThumbnail;
            }
        }

        return thumbnail;

    }

    @Override
    protected final void onPostExecute(Bitmap thumbnail) {

        // 취소된 경우 비트맵 해제
        if (isCancelled()) {
            // If the task was cancelled, its bitmap is recycled and null is set on the view
            // instead.
            if (thumbnail != null) {
                thumbnail.recycle();
                thumbnail = null;
            }
        }

        imageViewRef.get().setImageBitmap(thumbnail);

    }

}
