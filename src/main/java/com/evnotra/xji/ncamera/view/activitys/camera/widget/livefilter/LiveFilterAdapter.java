/*
 * Feeds a horizontal filter picker from a static, ordered table of LiveFilterInfo entries, which
 * is both the adapter's data and the lookup for the static name and ID helpers, so a list position
 * means the same filter everywhere. getView binds one entry's icon, name and separator into a
 * recycled or newly inflated row and tags the image with its position. updateSelection later reads
 * those tags back to move the highlight across the rows currently on screen without rebuilding
 * them. The selected position is kept per adapter instance and is read by both getView and
 * updateSelection.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.common.image.filter.LiveFilterLib;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.common.widget.HorizontalListView;

import java.util.ArrayList;

public final class LiveFilterAdapter extends BaseAdapter
{
    private final Context context;

    /**
     * Position of the highlighted filter; it starts at 0, the first table entry.
     */
    private int selectedIndex = 0;

    public LiveFilterAdapter(final Context context)
    {
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        // Fixed at the 20 entries added in the static block.
        return filters.size();
    }

    @Override
    public final Object getItem(final int position)
    {
        return filters.get(position);
    }

    /**
     * 获取滤镜的名称
     */
    public static String getFilterName(Context context, final int position)
    {
        // Positions outside 0 to 19 throw IndexOutOfBoundsException from the list, as they do in
        // getFilterId and getView.
        final LiveFilterInfo info = filters.get(position);
        final String name = context.getResources().getString(info.nameRes);
        return name;
    }

    /**
     * 根据索引获取滤镜 ID
     */
    public static int getFilterId(final int position)
    {
        final LiveFilterInfo info = filters.get(position);
        // Returns the library filter constant, not the position; for position 0 that is
        // LiveFilterLib.FILTER_ORIGINAL.
        return info.id;
    }

    @Override
    public final long getItemId(final int position)
    {
        // The position doubles as the ID, which stays stable because the table never changes after
        // the class loads.
        return position;
    }

    public final void updateSelection(int position, final HorizontalListView listView)
    {
        selectedIndex = position;
        // Only child views currently attached to the list are visited; rows bound later pick up
        // the new selection in getView.
        final int lastItemIndex = listView.getChildCount();
        for (int i = 0; i < lastItemIndex; ++i)
        {
            final View view = listView.getChildAt(i);
            final LiveFilterItemView itemView = (LiveFilterItemView) ((LinearLayout) view).findViewById(R.id.menu_item_livefilter_image);
            // Child order does not match adapter order once the list scrolls, so the position
            // stored as the tag in getView is used instead; if the first visible child shows
            // filter 5, its tag is 5 and it is highlighted only when position is 5.
            final int index = (Integer) itemView.getTag();
            itemView.setSelected((selectedIndex == index) ? true : false);
            itemView.invalidate();
        }
    }

    @Override
    public final View getView(final int index, final View view, final ViewGroup parent)
    {
        // 数据
        final LiveFilterInfo info = filters.get(index);

        // 容器
        View container = view;
        if (container == null)
        {
            // Inflated with no parent, so no layout params are taken from the list; a non-null
            // view is reused as is.
            container = LayoutInflater.from(context).inflate(R.layout.menu_item_livefilter_view, null, false);
        }

        // 属性
        final LiveFilterItemView imageView = (LiveFilterItemView) container.findViewById(R.id.menu_item_livefilter_image);
        final TextView textView = (TextView) container.findViewById(R.id.menu_item_livefilter_text);
        final ImageView separatorView = (ImageView) container.findViewById(R.id.menu_item_livefilter_separator);

        imageView.setSelected((selectedIndex == index) ? true : false);
        // The tag must be an Integer position, because updateSelection casts it back.
        imageView.setTag(index);
        imageView.setBackgroundResource(info.iconRes);
        textView.setText(getFilterName(context, index));

        // Separators follow the entries built with true: the original, first mode and effect 16
        // items.
        if (info.showSeparator)
        {
            separatorView.setVisibility(View.VISIBLE);
        }
        else
        {
            separatorView.setVisibility(View.GONE);
        }

        return container;
    }

    /**
     * Shared by all adapter instances and filled once when the class loads; its order defines the
     * positions used by every method here.
     */
    private static final ArrayList<LiveFilterInfo> filters = new ArrayList<LiveFilterInfo>();
    static
    {
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_ORIGINAL, R.string.camera_livefilter_name_type00, R.drawable.thum_original, true));
        // Entries given a range get a detail controller: this one spans 0 to 50, and the three
        // pick filters below span -40 to 45.
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_MODE_01, R.string.camera_livefilter_name_mode_01, R.drawable.thum_mode_01, true, 0, 50));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_07, R.string.camera_livefilter_name_type11, R.drawable.thum_effect_07));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_15, R.string.camera_livefilter_name_type10, R.drawable.thum_effect_15));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_01, R.string.camera_livefilter_name_type07, R.drawable.thum_effect_01));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_02, R.string.camera_livefilter_name_type19, R.drawable.thum_effect_02));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_03, R.string.camera_livefilter_name_type20, R.drawable.thum_effect_03));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_04, R.string.camera_livefilter_name_type21, R.drawable.thum_effect_04));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_05, R.string.camera_livefilter_name_type08, R.drawable.thum_effect_05));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_COLOR_06, R.string.camera_livefilter_name_type06, R.drawable.thum_color_06));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_COLOR_03, R.string.camera_livefilter_name_type04, R.drawable.thum_color_03));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_COLOR_04, R.string.camera_livefilter_name_type02, R.drawable.thum_color_04));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_COLOR_01, R.string.camera_livefilter_name_type05, R.drawable.thum_color_01));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_COLOR_02, R.string.camera_livefilter_name_type01, R.drawable.thum_color_02));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_COLOR_05, R.string.camera_livefilter_name_type03, R.drawable.thum_color_05));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_PICK_RED, R.string.camera_livefilter_name_type16, R.drawable.thum_pick_red, false, -40, 45));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_PICK_GREEN, R.string.camera_livefilter_name_type17, R.drawable.thum_pick_green, false, -40, 45));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_PICK_BLUE, R.string.camera_livefilter_name_type18, R.drawable.thum_pick_blue, false, -40, 45));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_16, R.string.camera_livefilter_name_type14, R.drawable.thum_effect_16, true));
        filters.add(new LiveFilterInfo(LiveFilterLib.FILTER_EFFECT_17, R.string.camera_livefilter_name_type15, R.drawable.thum_effect_17));
    }
}
