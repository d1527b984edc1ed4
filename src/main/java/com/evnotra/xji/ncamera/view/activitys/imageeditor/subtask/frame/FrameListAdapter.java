/*
 * Builds the rows of the frame picker list from FrameInfo items. Each row shows the item's
 * thumbnail, taken from a bundled resource when the thumbnail has no path, or decoded from a file
 * otherwise, with a selector border drawn on top. Row 0 gets its own view type and is shown
 * centred with no background. Every other row is stretched to fill its slot and gets a picture
 * background.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evnotra.xji.ncamera.R;

import java.io.File;
import java.util.List;

public final class FrameListAdapter<T extends FrameInfo> extends ArrayAdapter<FrameInfo> {

	public FrameListAdapter(Context context, List<FrameInfo> objects) {
		super(context, 0, objects);
	}

	/**
	 * Row 0 is type 0 and every other row is type 1, so a recycled view only comes back for a row
	 * of the same kind.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(convertView == null) {
        	// No parent is passed, so layout params from the row's root are not applied against
        	// the list.
        	convertView = inflater.inflate(R.layout.layout_frame_item, null);
        }
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.frame_thumb_image);
        ImageView imageViewBorder = (ImageView) convertView.findViewById(R.id.frame_thumb_border);
        // The border image is set on every call, so a recycled row always shows the selector,
        // whatever it held before.
        imageViewBorder.setScaleType(ScaleType.FIT_XY);
        imageViewBorder.setImageResource(R.drawable.frame_selector);
        FrameInfo f = getItem(position);
        
        if(f != null) {
        	FrameThumb thumb = f.getThumb();
        	// No file path: the thumbnail comes from a bundled resource
        	if(TextUtils.isEmpty(thumb.uri)) {
        		// Row 0 is centred at its natural size with no background; other rows are
        		// stretched with FIT_XY over the frame_pic background.
        		if(position == 0) {
        			imageView.setScaleType(ScaleType.CENTER);
        			imageView.setImageResource(thumb.getResId());
        			imageView.setBackgroundDrawable(null);
        		} else {
        			imageView.setScaleType(ScaleType.FIT_XY);
        			imageView.setImageResource(thumb.getResId());
        			imageView.setBackgroundResource(R.drawable.frame_pic);
        		}
        	} else {
        		// thumb.uri is treated as a file path. If the file is missing, the image is cleared
        		// so the view does not keep whatever it last showed.
        		File f2 = new File(thumb.uri);
    			if(f2.exists()) {
    				// Decodes the whole file on each getView call; nothing here caches the result.
    				BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), thumb.uri);
    				if(position == 0) {
    					imageView.setScaleType(ScaleType.CENTER);
            			imageView.setImageDrawable(drawable);
            			imageView.setBackgroundDrawable(null);
        			} else {
        				imageView.setScaleType(ScaleType.FIT_XY);
        				imageView.setImageDrawable(drawable);
        				imageView.setBackgroundResource(R.drawable.frame_pic);
        			} 
    			} else {
    				// Scale type and background keep whatever a recycled view last had; only the
    				// image is cleared.
    				imageView.setImageDrawable(null);
    			}
        	}
        }

        return convertView;
	}	
}
