/*
 * Callback that reports a chosen filter's list position and its filter id.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

public interface FilterSelectedListener {
    public void onFilterSelected(int index, int filterId);
}
