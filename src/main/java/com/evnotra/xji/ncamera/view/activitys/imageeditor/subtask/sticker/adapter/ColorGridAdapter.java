/*
 * Shows a grid of solid color swatches from a list of color ints and marks one position as
 * selected. getView recycles rows through a ColorViewHolder stored as the view tag. It paints each
 * swatch and stores the color int as the swatch view's tag. It sets the selected state on the
 * background of the swatch whose position equals selectedPosition.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;

import java.util.ArrayList;

public final class ColorGridAdapter extends BaseAdapter {

    private ArrayList<Integer>  colors         = new ArrayList<Integer>();
    /**
     * Starts at 0, so the first swatch is selected until setSelectedPosition is called.
     */
    private int                 selectedPosition = 0;

    public ColorGridAdapter(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Only stores the index; rows already on screen show the change once they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // The color reaches the UI through the swatch's view tag in getView, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ColorViewHolder holder = null;
        View retval = convertView;
        // Without a recycled view, a new row is inflated and its holder is attached as the tag; a
        // recycled view reuses its holder.
        if (retval == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            retval = inflater.inflate(R.layout.camera_text_color_item, null);
            holder = new ColorViewHolder( this);
            holder.colorView = (ImageView) retval.findViewById(R.id.thumb_text_color_image);
            holder.backgroundView = (ImageView) retval.findViewById(R.id.thumb_text_background);
            retval.setTag(holder);
        } else {
            holder = (ColorViewHolder) retval.getTag();
        }
        int color = colors.get(position);
        holder.colorView.setBackgroundColor(color);
        holder.colorView.setTag( color );
        holder.backgroundView.setSelected(position == this.selectedPosition);
        // Refreshes the drawable state so a state-based background switches right away between
        // selected and unselected.
        holder.backgroundView.refreshDrawableState();
        return retval;
    }
}
