/*
 * A list adapter shows one thumbnail per filter id: the source bitmap run through that filter,
 * with the filter's name beneath it. The constructor turns the dp sizes into whole pixels, sets a
 * byte budget for about thirty thumbnails, and builds one shared matrix that scales and centers
 * the source to fill the thumbnail box. getView reuses filtered bitmaps cached by list position
 * and builds them on a miss. An id of -1 shows the unfiltered source instead.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.activitys.filter.widget.FilterThumbnailAdapter;

public final class FilterThumbAdapter extends BaseAdapter {

    public static final String TAG = FilterThumbnailAdapter.class.getSimpleName();
    /**
     * The starting 71 only feeds the first cacheSize computation; the constructor then replaces
     * both values with dp-based ones.
     */
    private float thumbSize = 71.0F;
    private int cacheSize;
    private BitmapCache cache;
    private final Context context;
    private float padding;
    private final int[] filterIds;
    private Bitmap sourceBitmap;

    public FilterThumbAdapter(Context context, int[] filterIds, Bitmap sourceBitmap) {
        this.padding = 2.0F;
        this.cacheSize = (int) (thumbSize * thumbSize * 4.0F * 30.0F);
        this.context = context;
        this.filterIds = filterIds;
        this.sourceBitmap = sourceBitmap;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 1.33 dp becomes pixels; adding 0.5 and
        // truncating rounds to the nearest whole pixel.
        padding = TypedValue.applyDimension(1, 1.33F, context.getResources().getDisplayMetrics());
        padding = (int) (padding + 0.5D);
        thumbSize = TypedValue.applyDimension(1, 47.33F, context.getResources().getDisplayMetrics());
        thumbSize = (int) (thumbSize + 0.5D);
        // Room for thirty thumbnails at four bytes per pixel: at density 2, thumbSize is 94.66
        // plus 0.5 truncated to 95, giving 95*95*4*30 = 1,083,000 bytes.
        cacheSize = (int) (thumbSize * thumbSize * 4.0F * 30.0F);
        // State sets are matched in order, so the pressed entry must come first; the empty set
        // then matches every other state.
        textColors = new ColorStateList(
                new int[][]{
                        {android.R.attr.state_pressed}, new int[0]
                }, new int[]{
                -2130706433, -1
        }
        );
        cache = new BitmapCache(this, cacheSize);
        matrix = new Matrix();
        // With no live source bitmap the matrix stays identity.
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            RectF src = new RectF(0.0F, 0.0F, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            RectF dst = new RectF(0.0F, 0.0F, thumbSize - padding, thumbSize - padding);
            Matrix imgMatrix = matrix;
            if (imgMatrix != null) {
                float width = src.width();
                float height = src.height();
                float scaleX = dst.width() / width;
                float scaleY = dst.height() / height;
                // the larger factor makes the source fill the whole thumbnail
                float scale = scaleX > scaleY ? scaleX : scaleY;
                Logger.log(TAG, "scale : " + scale);
                imgMatrix.postTranslate(-src.left, -src.top);
                imgMatrix.postScale(scale, scale);
                // mapRect replaces src with its scaled bounds so the next shift can center it;
                // e.g. a 200x100 source in a 92x92 box scales by 0.92 to 184x92 and moves left by
                // 46.
                imgMatrix.mapRect(src);
                imgMatrix.postTranslate(dst.centerX() - src.centerX(), dst.centerY() - src.centerY());
                // dst starts at the origin, so this last shift adds nothing.
                imgMatrix.postTranslate(dst.left, dst.top);
            }
        }
    }

    @Override
    public final int getCount() {
        return filterIds.length;
    }

    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(filterIds[position]);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup root) {
        // Rows are recycled, so every view property below is set on each call, not only on
        // inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_editor_filter_thumb_item, root, false);
        }
        ImageView imgFilter = (ImageView) convertView.findViewById(R.id.img_filter);
        TextView textFilter = (TextView) convertView.findViewById(R.id.text_filter_name);
        int imgResId = filterIds[position];
        textFilter.setTextColor(textColors);
        imgFilter.setScaleType(ImageView.ScaleType.MATRIX);
        imgFilter.setBackgroundResource(R.drawable.frame_selector);
        // -1 marks the entry that shows the unfiltered source with its own name string.
        if (imgResId != -1) {
            textFilter.setText(FilterBitmapHolder.getFilterName(context.getResources(), filterIds[position]));
            if (sourceBitmap != null) {
                // The key is the position, not the filter id; a miss or a recycled hit rebuilds
                // the filtered bitmap and stores it, which may evict older thumbnails.
                Bitmap thumbSrc = (Bitmap) cache.get(Integer.valueOf(position));
                if (thumbSrc == null || thumbSrc.isRecycled()) {
                    thumbSrc = FilterBitmapHolder.createFilteredBitmap(context, sourceBitmap, filterIds[position]);
                    cache.put(Integer.valueOf(position), thumbSrc);
                }
                imgFilter.setImageDrawable(new BitmapDrawable(context.getResources(), thumbSrc));
            }
        } else {
            textFilter.setText(R.string.filter_name_source);
            if (sourceBitmap != null) {
                imgFilter.setImageDrawable(new BitmapDrawable(context.getResources(), sourceBitmap));
            }
        }
        // Every row shares the one matrix, applied even when no drawable was set because the
        // source is null.
        imgFilter.setImageMatrix(matrix);
        imgFilter.invalidate();
        // filters 66 to 68 carry the "new" badge
        boolean flag = false;
        switch (imgResId) {
            case 66:
            case 67:
            case 68:
                flag = true;
                break;
        }
        // Both branches set visibility because a recycled row may still show the badge; INVISIBLE
        // keeps the badge's layout space.
        if (flag) {
            convertView.findViewById(R.id.img_filter_new).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.img_filter_new).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    Matrix matrix;
    ColorStateList textColors;
}
