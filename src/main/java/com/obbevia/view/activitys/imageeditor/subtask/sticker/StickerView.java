/*
 * Draws the image through CropableImageView, then paints the stamps from the current EditorState
 * on top. Each stamp gets its own matrix: centered on its position, then rotated and scaled about
 * that point. It is then moved from the image matrix stored with the stamp to the fragment's
 * current one. Bitmaps come from the application's stamp cache; only downloaded items are loaded
 * and cached on a miss.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evnotra.xji.ncamera.controller.Controller;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util.StickerUtils;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.view.CropableImageView;

import java.util.List;

final class StickerView extends CropableImageView {

    final StickerFragment owner;

    /**
     * Shared by all stamps; antialiasing and bitmap filtering keep rotated and scaled stamps
     * smooth, and its alpha follows the fragment's dimmed flag.
     */
    Paint paint = new Paint();

    public StickerView(final StickerFragment _owner, Context context) {
        super(context, null, 0);
        this.owner = _owner;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        EditorState editorState = EditorState.getInstance();
        if (editorState == null) return;
        List<StampInfo> stamps = editorState.stickers;
        Matrix matrix = owner.matrix;

        if (stamps == null || canvas == null) return;

        // Without a matrix from the fragment, the current transform is identity.
        if (matrix == null) {
            matrix = new Matrix();
        }

        // set paint alpha
        if (owner.dimmed) {
            paint.setAlpha(128);
        } else {
            paint.setAlpha(255);
        }

        // stamp
        for (StampInfo sticker : stamps) {
            Matrix m = new Matrix();
            // Puts the item's center at (x, y): for a 100x60 item at (200, 150), the top-left
            // lands at (150, 120).
            m.postTranslate(sticker.x - Math.abs(sticker.item.width / 2), sticker.y - Math.abs(sticker.item.height / 2));
            m.postRotate(sticker.rotation, sticker.x, sticker.y);
            m.postScale(sticker.scaleX, sticker.scaleY, sticker.x, sticker.y);

            // undo the image matrix the sticker was placed with, then apply the current one
            Matrix martix2 = new Matrix();
            // Inverting the saved matrix cancels the image transform in effect when the stamp was
            // placed, so only the change since then applies; with no saved matrix this is just the
            // current matrix.
            if (sticker.matrix != null) {
                sticker.matrix.toMatrix().invert(martix2);
            }
            martix2.postConcat(matrix);

            Bitmap bitmap = null;
            if (StickerUtils.isDownloaded(sticker.item)) {

                bitmap = ((Controller) getContext().getApplicationContext()).getCachedStampBitmap(sticker.item.cacheKey);
                if (bitmap == null) {
                    bitmap = ImageEditorActivity.stickerLoader.loadBitmap(sticker.item.cacheKey);
                    Controller cont = ((Controller) owner.getActivity().getApplicationContext());
                    cont.cacheStampBitmap(sticker.item.cacheKey, bitmap);
                }
            } else {
                bitmap = ((Controller) getContext().getApplicationContext()).getCachedStampBitmap(sticker.item.cacheKey);

            }
            // Stamps whose bitmap is missing or recycled are skipped rather than drawn.
            if (bitmap == null || bitmap.isRecycled()) continue;

            m.postConcat(martix2);

            canvas.save();
            canvas.drawBitmap(bitmap, m, paint);
            canvas.restore();
        }
    }
}
