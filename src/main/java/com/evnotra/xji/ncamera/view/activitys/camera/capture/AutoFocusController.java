/*
 * Lazily builds a com.c.a.d instance once the camera reports open, then routes trigger, cancel and
 * setDelay through setPosition. setPosition calls e() for values of zero or below, f() otherwise,
 * and then a(). Until the instance exists, these calls do nothing.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;

import com.nhn.android.device.camera.CameraDevice;
import com.evnotra.xji.ncamera.common.logging.Logger;

public class AutoFocusController extends ShutterStrategy {
	private static final String TAG = AutoFocusController.class.getSimpleName();
	private com.c.a.d autoFocus;
	AutoFocusController(Context context, CameraDevice cameraDevice) {
		super(context,cameraDevice);
		initFocus();
	}

	@Override
	protected final void setPosition(int value)
	{
		this.initFocus();
		if (this.autoFocus == null) {
			return;
		}
		// When g() reports anything but "idle", the camera's autofocus is cancelled and the value
		// is dropped.
		if (!"idle".equals(autoFocus.g())){
			adapter.getCamera().cancelAutoFocus();
		}else {
			try {
				if (value <= 0) {
					this.autoFocus.e();
				} else {
					this.autoFocus.f();
				}
				this.autoFocus.a();
			} catch (Exception e){
				Logger.error(TAG, e.toString());
			}
		}
	}

	private void initFocus()
	{
		// The instance is built at most once, and b() then c() run right after construction.
		if ((this.autoFocus == null) && (adapter.isOpened())){
			this.autoFocus = new com.c.a.d(adapter.getCamera());
			this.autoFocus.b();
			this.autoFocus.c();
		}
	}

	@Override
	protected final void release() {
		try {
			this.autoFocus.d();
			this.autoFocus.a();
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
	}

	@Override
	protected final void trigger()
	{
		setPosition(1);
	}

	@Override
	protected final void cancel()
	{
		setPosition(-1);
	}

	@Override
	protected final void setDelay(int delay)
	{
		setPosition(delay);
	}
}
