/*
 * Keeps the OK button in step with the text: blank text, including whitespace only, disables and
 * greys it and sets a minimum width; any other text enables it in white and removes the minimum
 * width.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.graphics.Color;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util.TextWatcherAdapter;

final class DecoTextWatcher extends TextWatcherAdapter {

    final DecoTextWriteActivity activity;

    DecoTextWatcher(final DecoTextWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        // Trimming means a string of spaces counts as empty here, although the OK handler's own
        // check does not trim.
        if (s == null || TextUtils.isEmpty(s.toString().trim())) {
            activity.okButton.setEnabled(false);
            activity.okButton.setTextColor(activity.getResources().getColor(R.color.ok_btn_disabled_color));
            final int editTextMinWidth = activity.getResources().getDimensionPixelSize(R.dimen.text_stamp_edit_text_min_width);
            activity.editText.setMinWidth(editTextMinWidth);

        } else {
            activity.okButton.setEnabled(true);
            activity.okButton.setTextColor(Color.WHITE);
            activity.editText.setMinWidth(0);
        }
    }
}
