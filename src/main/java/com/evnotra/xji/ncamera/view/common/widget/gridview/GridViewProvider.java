/*
 * Supplies the GridViewInfo, typed by its render target, for grid views.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview;

import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;

/**
 * 提供网格视图信息
 */
public interface GridViewProvider<T extends RenderTarget> {

    GridViewInfo<T> getGridInfo();
}
