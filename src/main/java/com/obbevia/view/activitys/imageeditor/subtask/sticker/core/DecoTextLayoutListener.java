/*
 * Runs once after the EditText's first layout, then unregisters itself, and restores its state
 * from the launching intent.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.view.ViewTreeObserver;

final class DecoTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final DecoTextWriteActivity activity;

    DecoTextLayoutListener(final DecoTextWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        int measureHeight = activity.editText.getMeasuredHeight();
        // Read before setText below, so lineHeight is the measured height of the field before the
        // saved text is restored; the OK handler uses it as a per-line height.
        activity.lineHeight = measureHeight;
        String stampString = activity.getIntent().getStringExtra("stampString");
        activity.editText.setText(stampString);
        // The key is spelled as finishWithStamp writes it and must stay identical. Default 0 puts
        // the cursor at the start.
        int stampTextPosition = activity.getIntent().getIntExtra("stampTextPostion", 0);
        activity.editText.setSelection(stampTextPosition);
        ViewTreeObserver viewTreeObserver = activity.editText.getViewTreeObserver();
        viewTreeObserver.removeGlobalOnLayoutListener(this);
    }
}
