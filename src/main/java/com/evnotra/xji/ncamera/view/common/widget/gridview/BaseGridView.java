/*
 * Loads a grid layout from an XML resource and forwards touch input to a gesture controller built
 * from it. Callers set info and provider, then call inflate, which deserializes the resource to a
 * GRootView and asks the subclass factory for a controller. dispatchTouchEvent then routes events
 * to that controller. Inflating again, or calling release, disposes of the old controller first.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview;

import android.view.MotionEvent;

import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GestureViewFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridContainer;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlLoader;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;

import junit.framework.Assert;

/**
 * 网格视图基类：从 xml 配置加载布局，并把触摸事件交给 controller 处理
 *
 * @param <T>
 */
public abstract class BaseGridView<T extends GridViewProvider> implements GridContainer {

	public T provider = null;

	/**
	 * 配置
	 */
	protected GRootView rootView = null;

	public GridViewInfo info = null;

	public GridNode controller;

	public BaseGridView() {

	}

	/**
	 * Requires info and provider to be set; if either is null, the JUnit assertion fails before
	 * anything is loaded.
	 */
	public void inflate(int id) {
		Assert.assertNotNull(info);
		Assert.assertNotNull(provider);
		/**
		 * 反序列化得到具体的实现
		 */
		XmlElement el = XmlLoader.deserialize(info.getContext().getResources(),id);
		Assert.assertNotNull(el);
		Assert.assertTrue(el instanceof GRootView);

		this.rootView = (GRootView) el;

		if(this.rootView != null){
			// Releases the previous controller before the new one replaces it, so a repeated
			// inflate disposes of the old controller instead of just dropping the reference.
			releaseController();
			this.controller = getFactory().create(this.rootView, info);
		}
	}

	/**
	 * 没有 controller 时直接返回 true
	 *
	 * @param ev
	 * @return
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return this.controller == null ? true : this.controller.onTouchEvent(ev);
	}

	private void releaseController() {
		if(this.controller != null){
			this.controller.release();
			this.controller = null;
		}
	}

	protected abstract GestureViewFactory getFactory();

	public final void release() {
		releaseController();
	}

	public final GridNode getController() {
		return this.controller;
	}
}
