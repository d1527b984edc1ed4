/*
 * Steps digital zoom: trigger and cancel move one level, setDelay adds its argument to the current
 * level, and all of them go through setPosition.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;

import com.nhn.android.device.camera.CameraDevice;

/**
*  描述:实现电子变焦
*/
final class ZoomController extends ShutterStrategy {
	private int zoom = 0;
	private int maxZoom = -1;
	ZoomController(Context context, CameraDevice cameraDevice){
		super(context, cameraDevice);
	}

	@Override
	protected final synchronized void setPosition(int value)
	{
		if (adapter.isOpened())
			this.maxZoom = adapter.getMaxZoom();
		else if (!adapter.isOpened())
			this.maxZoom = -1;
		// Clamps to [0, maxZoom]: with a max of 30, 35 gives 30 and -2 gives 0. A closed camera
		// gives maxZoom -1, so the result is 0.
		int i = Math.max(Math.min(value, this.maxZoom), 0);
		// zoom is updated only when a change is applied, so steps made while not previewing are
		// dropped.
		if ((this.zoom != i) && (adapter.isPreviewing()))
		{
			if (adapter.isAutoFocusing())
				adapter.getCamera().cancelAutoFocus();
			adapter.setZoom(i);
			this.zoom = i;
		}
	}

	@Override
	protected final void trigger()
	{
		setPosition(1 + this.zoom);
	}

	@Override
	protected final void cancel()
	{
		setPosition(this.zoom - 1);
	}

	@Override
	protected final void setDelay(int delay)
	{
		setPosition(delay + this.zoom);
	}

	@Override
	protected final void release() {

	}
}
