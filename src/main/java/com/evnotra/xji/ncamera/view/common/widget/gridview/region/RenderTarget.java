package com.evnotra.xji.ncamera.view.common.widget.gridview.region;

/**
 * 一个标记接口
 */
public interface RenderTarget {
}
