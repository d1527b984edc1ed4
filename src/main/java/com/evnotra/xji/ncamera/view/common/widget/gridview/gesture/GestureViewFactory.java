/*
 * Builds a grid node for one render target type from a parsed GRootView and the grid's shared
 * GridViewInfo.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;

public interface GestureViewFactory<T extends RenderTarget> {
    GridNode<T> create(GRootView gRootView, GridViewInfo<T> gridViewInfo);
}
