/*
 * Loads a frame image, or only its pixel size, from one of three places in a fixed order: the
 * controller's cached stamp bitmap keyed by `uri`, then the file at `filePath`, then the drawable
 * `resId`. `loadFrameBitmap` decodes full pixels, while `loadFrameBounds` reads only the
 * dimensions and returns them as a rect placed at the origin, so a caller can get the size without
 * holding the pixels. Both give up early when the source or controller is null, returning null or
 * an empty rect.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.controller.Controller;

public final class FrameBitmaps {

    /**
     * Returns the first bitmap that one of the three sources yields. It returns null when every
     * source is absent or fails, including the empty frame, whose `resId` is 0.
     */
    public static Bitmap loadFrameBitmap(Controller client, FrameSource source) {
        Bitmap b = null;
        if (source == null) {
            return null;
        } else if (client == null) {
            return null;
        } else {
            if (!TextUtils.isEmpty(source.uri)) {
                b = client.getCachedStampBitmap(source.uri);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Setting `inDensity` and `inTargetDensity` to the same screen dpi makes the scale
            // factor 1, so `inScaled` does not resize the decoded image, even for a resource kept
            // in another density folder.
            opts.inDensity = client.getResources().getDisplayMetrics().densityDpi;
            opts.inTargetDensity = client.getResources().getDisplayMetrics().densityDpi;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inScaled = true;
            // The file is read only when there was no cached bitmap, so a cache hit skips all
            // decoding.
            if (b == null && !TextUtils.isEmpty(source.filePath)) {
                b = BitmapFactory.decodeFile(source.filePath, opts);
            }
            // A `resId` of 0 means "no resource", so the decode is not attempted.
            if (b == null && source.resId != 0) {
                b = BitmapFactory.decodeResource(client.getResources(), source.resId, opts);
            }
            return b;
        }
    }

    /**
     * Gives the frame's width and height as (0, 0, w, h) without decoding pixels where it can. The
     * result stays empty when nothing resolves.
     */
    public static RectF loadFrameBounds(Controller client, FrameSource source) {
        RectF rect = new RectF();
        if (source == null) {
            return rect;
        } else if (client == null) {
            return rect;
        } else {
            if (!TextUtils.isEmpty(source.uri)) {
                Bitmap b = client.getCachedStampBitmap(source.uri);
                // A cached bitmap fills the rect, which makes the `isEmpty` checks below skip both
                // decodes.
                if (b != null) {
                    rect.set(0, 0, b.getWidth(), b.getHeight());
                }
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = client.getResources().getDisplayMetrics().densityDpi;
            opts.inTargetDensity = client.getResources().getDisplayMetrics().densityDpi;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            // With `inJustDecodeBounds` the decode calls return no bitmap and only fill `outWidth`
            // and `outHeight`.
            opts.inJustDecodeBounds = true;
            opts.inScaled = true;
            // If the file cannot be decoded, the out sizes are -1, so the rect becomes (0, 0, -1,
            // -1), which is still empty, and the resource is tried next.
            if (rect.isEmpty() && !TextUtils.isEmpty(source.filePath)) {
                BitmapFactory.decodeFile(source.filePath, opts);
                rect.set(0, 0, opts.outWidth, opts.outHeight);
            }
            if (rect.isEmpty() && source.resId != 0) {
                BitmapFactory.decodeResource(client.getResources(), source.resId, opts);
                rect.set(0, 0, opts.outWidth, opts.outHeight);
            }
            return rect;
        }
    }
}
