package com.evnotra.xji.ncamera.view.common.widget.gridview.region;

/**
 * 目前来说这个接口没有方法
 */
public interface Drawable2<T extends RenderTarget> {
}
