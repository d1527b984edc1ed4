/*
 * Shows one record's picture in a preview page and zooms and pans it through a single matrix,
 * currentMatrix. fit() sets the starting matrix, pinch and double tap change it, and each step
 * ends in setTranslateBounds. onTouch pushes the matrix to the view after every event.
 * canScrollHorizontally reads the same matrix, which is how the pager learns whether to take a
 * swipe.
 */
package com.evnotra.xji.ncamera.view.activitys.preview.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.view.activitys.preview.media.MediaLoader;
import com.evnotra.xji.ncamera.view.common.ImageGestureCallback;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.TextureLoader;

/**
 * One preview page: the record's picture (a video shows its first frame) fitted into the page.
 * Pinch and double tap zoom it, a drag pans it (ImageGestureListener); while it can still pan,
 * the pager leaves the swipe to it.
 */
public class ZoomImageView extends Fragment
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Pinch zoom stops at four times the fitted scale.
     */
    private static final float MAX_ZOOM = 4f;

    /** The page whose record is shown: this one. */
    final ZoomImageView fragment = this;
    final Matrix savedMatrix = new Matrix();
    final Matrix currentMatrix = new Matrix();
    final PointF lastTouch = new PointF();
    float savedScale = 1f;
    float minScale = 1f;
    /**
     * Set when a pinch begins and cleared after the sequence's ACTION_UP or ACTION_CANCEL.
     */
    boolean consumed;
    boolean swipeDetected;
    int gestureState;

    private UploadRecord record;
    private Rect targetRect;
    private ImageView imageView;
    private Bitmap bitmap;
    private ImageGestureCallback gestureCallback;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments must be present, because decode and the size fallbacks read targetRect
        // without a null check.
        targetRect = getArguments().getParcelable("extra_target_rect");
        record = (UploadRecord) getArguments().getSerializable("extra_image_file_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity()) {
            // ViewPager asks its children this before taking a drag, so answering true keeps the
            // swipe here while a picture edge lies past the view. The one-pixel slack stops a
            // fitted picture whose right edge rounds to 1080.4 in a 1080-wide view from blocking
            // page changes.
            @Override
            public boolean canScrollHorizontally(int direction) {
                RectF shown = shownRect();
                return direction < 0 ? shown.left < -1f : shown.right > getWidth() + 1f;
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The first fit used targetRect's size; this refits to the laid-out size.
                super.onSizeChanged(w, h, oldw, oldh);
                fit();
            }
        };
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        bitmap = decode();
        imageView.setImageBitmap(bitmap);
        gestureCallback = new ImageGestureListener(this, (byte) 0);
        gestureDetector = new GestureDetector(getActivity(), gestureCallback);
        gestureDetector.setOnDoubleTapListener(gestureCallback);
        scaleDetector = new ScaleGestureDetector(getActivity(), this);
        imageView.setOnTouchListener(this);
        fit();
        return imageView;
    }

    public String getMediaType() {
        // Returns the record's raw name, which decode and onScaleBegin pass to toTypeName as a
        // MIME type.
        return record == null ? null : record.getRawName();
    }

    /** "image/jpeg" gives "image", "video/mp4" gives "video". */
    static String toTypeName(String mimeType) {
        return MediaLoader.getMediaType(mimeType);
    }

    private Bitmap decode() {
        if (record == null || record.getPath() == null) {
            return null;
        }
        if ("video".equals(toTypeName(getMediaType()))) {
            return ThumbnailUtils.createVideoThumbnail(record.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass comes first, so the sample size is chosen before any pixels are
        // decoded; Math.max keeps an empty target rectangle from passing a zero size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(record.getPath(), options);
        options.inSampleSize = TextureLoader.calculateSampleSize(options,
                Math.max(1, targetRect.width()), Math.max(1, targetRect.height()));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(record.getPath(), options);
    }

    private float viewWidth() {
        // Before layout the width is 0, so targetRect's width is used.
        return imageView.getWidth() > 0 ? imageView.getWidth() : targetRect.width();
    }

    private float viewHeight() {
        return imageView.getHeight() > 0 ? imageView.getHeight() : targetRect.height();
    }

    private RectF shownRect() {
        // Without a bitmap the rect stays empty, and canScrollHorizontally then answers false in
        // both directions.
        RectF rect = new RectF();
        if (bitmap != null) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            currentMatrix.mapRect(rect);
        }
        return rect;
    }

    /** Fits the whole picture into the page, centred: the smallest zoom. */
    void fit() {
        if (imageView == null || bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        // A 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54, which makes a
        // 1080x540 picture that setTranslateBounds moves down by 690.
        minScale = Math.min(viewWidth() / bitmap.getWidth(), viewHeight() / bitmap.getHeight());
        currentMatrix.setScale(minScale, minScale);
        setTranslateBounds(currentMatrix);
        imageView.setImageMatrix(currentMatrix);
    }

    /** The zoom as the user sees it: 1 when fitted. */
    float getDisplayScale() {
        return getCurrentScale() / minScale;
    }

    float getCurrentScale() {
        float[] values = new float[9];
        // MSCALE_X is the zoom as long as the matrix holds only equal x and y scales plus
        // translations, which is all this class applies.
        currentMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Starts again from the fitted picture, then zooms in on the tapped point. */
    void reset(MotionEvent event) {
        fit();
        zoomInOut(event);
    }

    /** Zoomed in: back to the fitted picture. Fitted: twice the size around the tapped point. */
    void zoomInOut(MotionEvent event) {
        // Both sides are rounded to four decimals so that float drift after fit still counts as
        // fitted.
        if (AppUtils.roundToFourDecimals(getCurrentScale()) > AppUtils.roundToFourDecimals(minScale)) {
            fit();
            return;
        }
        currentMatrix.postScale(2f, 2f, event.getX(), event.getY());
        setTranslateBounds(currentMatrix);
        imageView.setImageMatrix(currentMatrix);
    }

    /**
     * Moves the matrix so the picture covers the page where it is larger than the page, and is
     * centred where it is smaller.
     */
    void setTranslateBounds(Matrix matrix) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = bound(rect.left, rect.right, viewWidth());
        float dy = bound(rect.top, rect.bottom, viewHeight());
        matrix.postTranslate(dx, dy);
    }

    /**
     * Content no longer than the view is centred (size 1920, start 0, end 540 gives 690). Longer
     * content is pulled back over a gap at the start or at the end (start -500, end 1000 in a 1080
     * view gives 80); otherwise it is not moved.
     */
    private static float bound(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Begin and move reach the gesture listener before the detectors, and end and cancel
            // reach it after them, so the detectors' callbacks fall between the listener's begin
            // and end.
            gestureCallback.onTouchBegin(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            gestureCallback.onTouchMove(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP) {
            gestureCallback.onTouchEnd(event);
            consumed = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            gestureCallback.onTouchCancel(event);
            consumed = false;
        }
        // onScale changes only currentMatrix, so the matrix is pushed to the view here on every
        // event; returning true keeps the rest of the sequence coming here.
        imageView.setImageMatrix(currentMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch owns the touch until it ends, so the drag does not pan from the old matrix.
        consumed = true;
        // Returning false for anything but an image makes the detector skip onScale, so a video
        // frame cannot be pinched.
        return "image".equals(toTypeName(getMediaType()));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getCurrentScale();
        // The new scale is clamped between the fitted scale and four times it. At minScale 0.54
        // and scale 1.0, a factor of 3 asks for 3.0 and gets 2.16, applied as a 2.16x step around
        // the focus.
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
        currentMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
        setTranslateBounds(currentMatrix);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
