/*
 * Single-method callback that takes a layout id; LayoutEditorFragment implements it and gives
 * LayoutView an anonymous instance.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

public interface OnLayoutSelectedListener {
    void onLayoutSelected(int layoutId);
}
