/*
 * Bundles the host View, a render target and a change listener for grid code. Size, padding and
 * Context are read live from the view, so setView must be called before any of those getters.
 * notifyChanged does nothing until a listener is set.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;

public final class GridViewInfo<T extends RenderTarget> {

	private View view = null;

	private T texture = null;

	private GridChangeListener listener = null;

	public GridViewInfo() {

	}

	public final void setTexture(T texture) {
		this.texture = texture;
	}

	public final T getTexture() {
		return this.texture;
	}

	public final void setView(View view) {
		this.view = view;
	}

	public final int getWidth() {
		return this.view.getWidth();
	}

	public final int getHeight() {
		return this.view.getHeight();
	}

	public final Context getContext() {
		return this.view.getContext();
	}

	/**
	 * Builds a new Rect on each call, so callers may change the result freely.
	 */
	public final Rect getPadding() {

		Rect padding = new Rect();

		padding.left	= this.view.getPaddingLeft();
		padding.right	= this.view.getPaddingRight();
		padding.top		= this.view.getPaddingTop();
		padding.bottom	= this.view.getPaddingBottom();

		return padding;
	}

	/**
	 * 通知监听器内容已改变
	 */
	public final void notifyChanged() {

		if(this.listener != null){
			this.listener.onChanged();
		}
	}

	/**
	 * @param listener
	 */
	public final void setListener(GridChangeListener listener) {
		this.listener = listener;
	}
}
