/*
 * Holds the on-screen handle image of a stamp, its pressed state and the matrix that positions it.
 * It also resizes a stamp as that handle is dragged. The handle starts hidden. HandleListenerImpl
 * shows, moves and raises it through the package-visible fields.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.graphics.Matrix;
import android.graphics.Point;
import android.util.FloatMath;
import android.view.View;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.Stamp;

public final class StampHandle {

    public HandleListenerImpl handler = new HandleListenerImpl(this);

    ImageView handleView;
    int handleSize;
    Matrix matrix = new Matrix();

    private boolean pressed;

    public StampHandle(View contentView) {
        this.handleView = (ImageView) contentView.findViewById(R.id.stamp_handle);
        handleView.setImageResource(R.drawable.ctr_object_normal);
        handleView.setVisibility(View.GONE);
        handleView.setImageMatrix(matrix);
        handleSize = contentView.getResources().getDimensionPixelSize(R.dimen.stamp_handle_size);
    }

    public final boolean isPressed() {
        return pressed;
    }

    /**
     * Press and release each set both the flag and the image, so the two stay in step.
     */
    public final void press() {
        pressed = true;
        handleView.setImageResource(R.drawable.ctr_object_press);
    }

    public final void release() {
        pressed = false;
        handleView.setImageResource(R.drawable.ctr_object_normal);

    }

    /**
     * Scales by the ratio of the new centre-to-touch distance to the distance stored on the
     * previous call, then stores the new one, so each drag step is relative. For example, 50 then
     * 75 gives a scale of 1.5. A stored distance of zero gives an infinite or NaN factor. A null
     * stamp is ignored.
     */
    public static void resizeStampTo(StickerManager stickerManager, Stamp stamp, Point point) {
        if (stamp != null) {
            Point center = stamp.position;
            float dx = center.x - point.x;
            float dy = center.y - point.y;
            float radius = FloatMath.sqrt(dy * dy + dx * dx);
            float scale = radius / stamp.getTouchDistance();

            stamp.scale(scale, scale);
            stamp.rotateTo(stamp.position, point);
            stamp.setTouchDistance(radius);
            stickerManager.syncWithLast(stamp);
        }
    }
}
