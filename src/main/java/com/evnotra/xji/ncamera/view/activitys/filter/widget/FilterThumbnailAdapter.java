/*
 * Supplies grid cells that each show the same image rendered through a different filter id, with
 * the filter's name under it. Cells are reused through convertView, so every bind rewrites the
 * position-dependent state: the preview request, the stored index, the label and the icon
 * visibility. A click on a cell's frame reads the index stored on that frame at bind time and
 * passes it, with the matching id from filterIds, to the optional listener.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;

public class FilterThumbnailAdapter extends BaseAdapter {

    public static final String TAG = FilterThumbnailAdapter.class.getSimpleName();
    /**
     * The order of this array defines the grid positions; getItem returns the boxed id at a
     * position.
     */
    final int[] filterIds;
    private final String imagePath;
    private final Context context;
    private Handler handler;
    /**
     * Optional; while null, clicks on cells are ignored.
     */
    FilterSelectedListener listener;

    public FilterThumbnailAdapter(Context context, int[] filterIds, String imagePath,
                                  Handler handler) {
        this.context = context;
        this.filterIds = filterIds;
        this.imagePath = imagePath;
        this.handler = handler;
    }

    public final void setOnFilterSelectedListener(FilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return filterIds.length;
    }

    @Override
    public Object getItem(int position) {
        return filterIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are stable only while filterIds is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailFrame imgContainer = null;
        FilterImageView imgFilter = null;
        TextView lblFilterName = null;
        ImageView imgCorrectIcon = null;

        // Only a freshly inflated cell gets its progress bar and label attached; a recycled cell
        // already carries both from its first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_filter_select_grid_adapter,
                    parent, false);
            imgContainer = (ThumbnailFrame) convertView.findViewById(R.id.img_filter_frame);
            imgFilter = (FilterImageView) convertView.findViewById(R.id.img_filter);
            lblFilterName = (TextView) convertView.findViewById(R.id.text_filter_name);
            imgCorrectIcon = (ImageView) convertView.findViewById(R.id.auto_correct_icon);
            imgFilter.setProgressBar((ProgressBar) convertView.findViewById(android.R.id.progress));

            imgContainer.setLabel(lblFilterName);
        } else {
            imgContainer = (ThumbnailFrame) convertView.findViewById(R.id.img_filter_frame);
            imgFilter = (FilterImageView) convertView.findViewById(R.id.img_filter);
            lblFilterName = (TextView) convertView.findViewById(R.id.text_filter_name);
            imgCorrectIcon = (ImageView) convertView.findViewById(R.id.auto_correct_icon);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
        }

        // Hides the progress bar, then asks the image view for a preview of imagePath filtered
        // with this position's id, passing 5 through unchanged.
        imgFilter.setShowProgress(false);
        imgFilter.requestFilterImage(imagePath, 5, filterIds[position]);

        // The frame stores its current position because a recycled frame would otherwise report
        // the position it was first bound to.
        imgContainer.setIndex(position);
        lblFilterName.setText(FilterBitmapHolder.getFilterName(context.getResources(), filterIds[position]));

        // Only position 0 shows the auto-correct icon; the icon is set to GONE everywhere else
        // because a recycled cell may still have it visible.
        if (position == 0) {
            imgCorrectIcon.setVisibility(View.VISIBLE);
        } else {
            imgCorrectIcon.setVisibility(View.GONE);
        }

        // A new listener replaces the previous one on every bind; it looks up the id through the
        // stored index, so position 3 reports filterIds[3].
        imgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThumbnailFrame container = (ThumbnailFrame) v;

                int idx = container.getIndex();

                if (listener != null) {
                    listener.onFilterSelected(idx, filterIds[idx]);
                }
            }
        });


        return convertView;
    }
}
