/*
 * Applies the tapped colour to the text stamp. The colour is read from the tag of the item's
 * thumbnail image, stored in the activity's shared static selectedColor, applied to the EditText,
 * and marked in the adapter.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;

final class DecoTextColorClickListener implements AdapterView.OnItemClickListener {

    final DecoTextWriteActivity activity;

    DecoTextColorClickListener(DecoTextWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The click is logged only when position is inside the colour list, but the colour below
        // is applied in every case.
        if (activity.colors.size() > position) {
            DataManager.getInstance().sendClick("dtx.color");
        }
        ImageView linearLayout = (ImageView) v.findViewById(R.id.thumb_text_color_image);
        Object tag = linearLayout.getTag();
        // The tag must hold an Integer colour, or this cast fails.
        DecoTextWriteActivity.selectedColor = (Integer) tag;
        activity.editText.setTextColor(DecoTextWriteActivity.selectedColor);
        activity.colorAdapter.setSelectedPosition(position);
        activity.colorAdapter.notifyDataSetChanged();
    }
}
