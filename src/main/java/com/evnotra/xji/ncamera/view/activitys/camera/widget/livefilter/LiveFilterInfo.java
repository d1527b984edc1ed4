/*
 * Holds one filter entry: library ID, string and drawable resource IDs, an optional separator
 * flag, and an adjustment range that is turned on only through the six-argument constructor.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter;

/**
 * 滤镜信息
 */
public final class LiveFilterInfo {
    public int id;
    public int nameRes;
    public int iconRes;
    public boolean hasDetailController;
    public int detailMode;
    public int rangeMin;
    public int rangeMax;

    public boolean showSeparator = false;

    LiveFilterInfo(final int _id, final int _name, final int _icon) {
        // The three-argument form means no separator and no detail controller.
        this(_id, _name, _icon, false);
    }

    LiveFilterInfo(final int _id, final int _name, final int _icon, final boolean isHasSeparator) {
        this.id = _id;
        this.nameRes = _name;

        this.iconRes = _icon;
        this.hasDetailController = false;

        this.showSeparator = isHasSeparator;
    }

    LiveFilterInfo(final int _id, final int _name, final int _icon, final boolean isHasSeparator, final int minValue, final int maxValue) {
        this(_id, _name, _icon, isHasSeparator);

        // Only this constructor turns on the detail controller; otherwise detailMode, rangeMin and
        // rangeMax keep their default of 0.
        this.hasDetailController = true;
        this.detailMode = 0;
        this.rangeMin = minValue;
        this.rangeMax = maxValue;
    }

    @Override
    public final String toString() {
        // nameRes is printed as the raw resource ID, not the resolved text.
        return "filter id = " + this.id
                + ", name = " + this.nameRes
                + ", hasDetailController = " + this.hasDetailController;
    }
}
