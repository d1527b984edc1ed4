/*
 * Renders the edited text into a bitmap and ends DecoTextWriteActivity with the result. The
 * activity queues it after scaling the EditText, then it reads that view's drawing cache. The
 * bitmap is stored in the controller cache under a generated key, and the key, scale and view
 * geometry go back to the caller.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;

final class DecoTextBitmapRunnable implements Runnable {

    final DecoTextWriteActivity activity;

    DecoTextBitmapRunnable(DecoTextWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.editText.setDrawingCacheEnabled(true);
        activity.editText.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        activity.editText.buildDrawingCache();
        Bitmap sBitmap = activity.editText.getDrawingCache();
        String bitmapUri = null;
        // A null cache means the bitmap could not be produced; that case ends in the out-of-memory
        // toast below.
        if (sBitmap != null) {
            // The bitmap is made before destroyDrawingCache runs, because the cache bitmap is
            // released with it.
            sBitmap = Bitmap.createBitmap(sBitmap);
            activity.editText.destroyDrawingCache();
        }
        Intent intent = new Intent();

        // Colour and list scroll position are put in both outcomes, so the caller can restore them
        // even after a cancel.
        intent.putExtra("stampColor", DecoTextWriteActivity.selectedColor);
        intent.putExtra("stampColorListXPosition", activity.colorList.getCurrentX());
        if (sBitmap != null) {
            bitmapUri = DecoTextWriteActivity.makeBitmapUri(sBitmap);
            // Caching comes before the result, so the caller can look the bitmap up by bitmapUri
            // as soon as it receives it.
            activity.getController().cacheStampBitmap(bitmapUri, sBitmap);
            intent.putExtra("bitmapUri", bitmapUri);
            intent.putExtra("stampScale", activity.stampScale);
            intent.putExtra("bitmapWidth", activity.editText.getWidth());
            intent.putExtra("bitmapHeight", activity.editText.getHeight());
            intent.putExtra("bitmapLeft", activity.editText.getLeft());
            intent.putExtra("bitmapTop", activity.editText.getTop());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.exception_out_of_memory, Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_CANCELED, intent);
            activity.finish();
        }
    }
}
