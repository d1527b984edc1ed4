/*
 * Loads images into the view on a worker thread. loadImage and loadVideoThumbnail build a
 * LoadRequest and queue it through startLoad. startTask runs a LoadTask on a new thread, which
 * takes only the newest queued request, clears the rest and posts showResult back to the main
 * thread. showResult sets the bitmap, hides the progress view, tells the listener and starts the
 * next task if requests arrived meanwhile. A result is shown only if its task is still the current
 * one.
 */
package com.evnotra.xji.ncamera.view.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that loads its image off the UI thread. Requests queue in pendingRequests; one
 * LoadTask at a time works them off and the last one is shown.
 */
public class AsyncLoadImageView extends ImageView {
    private static final int VIDEO = -1;
    private static final int THUMBNAIL_SIZE = 128;

    /**
     * The UI thread writes this list and the worker thread empties it, so both lock on the list
     * itself.
     */
    public List<LoadRequest> pendingRequests = new ArrayList<LoadRequest>();
    protected LoadRequest currentRequest;
    protected View progressView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoadListener loadListener;
    private LoadTask task;
    private boolean asyncLoad = true;
    private boolean showLoading = true;
    private boolean animationEnabled = true;
    private boolean thumbnailEnabled = false;
    private boolean userVisible = true;
    /**
     * Zero for both leaves the target at 0, which turns off downsampling.
     */
    private int imageWidth;
    private int imageHeight;

    public AsyncLoadImageView(Context context) {
        super(context);
    }

    public AsyncLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public AsyncLoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reset();
    }

    /**
     * The task that works off the pending requests; this one decodes image files and video
     * thumbnails.
     */
    protected LoadTask createLoadTask() {
        return new FileLoadTask();
    }

    /**
     * Drops the running task, the shown request and the queue.
     */
    protected void reset() {
        // Clearing task makes a still-running worker's posted result fail the task == loader
        // check, so that result is dropped.
        if (task != null) {
            task.cancel();
        }
        task = null;
        currentRequest = null;
        pendingRequests.clear();
    }

    public void onLoadStart(String path, int mode) {
        if (showLoading && progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While not visible, requests wait in the queue.
     */
    public void setUserVisible(boolean visible) {
        userVisible = visible;
        // Requests queued while the view was hidden start as soon as it becomes visible and
        // nothing is running.
        if (visible && !isBusy() && !pendingRequests.isEmpty()) {
            startTask();
        }
    }

    public final boolean isBusy() {
        return task != null;
    }

    public final void startLoad(LoadRequest request) {
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        onLoadStart(request.path, request.mode);
        // In synchronous mode the decode runs on the caller's thread and the result is shown
        // before returning.
        if (!asyncLoad) {
            LoadTask loader = createLoadTask();
            loader.run();
            showResult(loader);
        } else if (!isBusy() && userVisible) {
            startTask();
        }
    }

    private void startTask() {
        final LoadTask loader = createLoadTask();
        task = loader;
        // Decoding runs on a new thread, and only the handoff back goes through the main-thread
        // handler, because setImageBitmap must run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A task that was replaced or cleared by reset no longer matches, so its
                        // bitmap is never shown.
                        if (task == loader) {
                            task = null;
                            showResult(loader);
                        }
                    }
                });
            }
        }).start();
    }

    private void showResult(LoadTask loader) {
        Bitmap bitmap = loader.getBitmap();
        if (bitmap != null) {
            setImageBitmap(bitmap);
            if (animationEnabled) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(200);
                startAnimation(fadeIn);
            }
        }
        // currentRequest is updated even when decoding failed, so it names the last request tried,
        // not the last one shown.
        currentRequest = loader.getRequest();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (loadListener != null && currentRequest != null) {
            loadListener.onImageLoaded(currentRequest, this);
        }
        // Requests queued meanwhile go on, also after a failed task; one whose failed request is
        // still queued (FilterLoader) stops there.
        if ((bitmap != null || !pendingRequests.contains(loader.getRequest()))
                && !pendingRequests.isEmpty() && asyncLoad && userVisible) {
            startTask();
        }
    }

    public final void loadImage(String path) {
        loadImage(path, 0);
    }

    public final void loadImage(String path, int mode) {
        LoadRequest request = new LoadRequest(this);
        request.path = path;
        request.mode = mode;
        request.thumbnail = thumbnailEnabled;
        startLoad(request);
    }

    public final void loadVideoThumbnail(String path) {
        loadImage(path, VIDEO);
    }

    public final void setAsyncLoad(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
    }

    public final void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public final void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public final void setThumbnailEnabled(boolean enabled) {
        this.thumbnailEnabled = enabled;
    }

    public final void setLoadListener(ImageLoadListener listener) {
        this.loadListener = listener;
    }

    public final void setImageLoadListener(ImageLoadListener listener) {
        setLoadListener(listener);
    }

    public final void setProgressView(View view) {
        this.progressView = view;
    }

    public final void setProgressBar(ProgressBar bar) {
        setProgressView(bar);
    }

    public final void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    public final void setShowProgress(boolean show) {
        setShowLoading(show);
    }

    /**
     * Decodes the newest pending request, scaled down to the asked size (or thumbnail size).
     */
    private final class FileLoadTask implements LoadTask {
        private LoadRequest request;
        private Bitmap bitmap;

        @Override
        public void run() {
            synchronized (pendingRequests) {
                if (pendingRequests.isEmpty()) {
                    return;
                }
                // Only the newest request counts: with A, B and C queued, C is decoded and A and B
                // are dropped without a callback.
                request = pendingRequests.get(pendingRequests.size() - 1);
                pendingRequests.clear();
            }
            if (request.mode == VIDEO) {
                bitmap = ThumbnailUtils.createVideoThumbnail(request.path, MediaStore.Video.Thumbnails.MINI_KIND);
                return;
            }
            // The target is the longer side wanted: 128 for thumbnails, otherwise the larger of
            // the values given to setImageSize.
            int target = request.thumbnail ? THUMBNAIL_SIZE : Math.max(imageWidth, imageHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(request.path, options);
            int sample = 1;
            // The power-of-two sample doubles while the halved long side still reaches the target.
            // A 4000x3000 image at target 1000 gives 2, then 4, and stops before 8 because 500 <
            // 1000, so the bitmap comes out at about 1000x750.
            while (target > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= target) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(request.path, options);
        }

        @Override
        public LoadRequest getRequest() {
            return request;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public void cancel() {
        }
    }
}
