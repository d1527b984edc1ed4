package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the raw touch events of a grid into gestures for the node under the first finger: touch
 * down (after the tap timeout, or at once on a quick tap), long press, scroll, two-finger scale,
 * touch up and reset, and tells whether an up ends a tap. GestureHandler times the press and the
 * long press.
 */
public final class GestureController {

	private final GestureHandler handler = new GestureHandler(this);
	private final int touchSlop;
	private GestureListener listener = null;
	/**
	 * The first finger's down event, and whether that press is still to be reported.
	 */
	MotionEvent lastEvent = null;
	boolean touchDown = false;
	private MotionEvent previous = null;
	private boolean scrolling = false;
	private boolean scaling = false;
	private boolean longPressed = false;
	private float startSpan = 0;

	public GestureController(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(GestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true for the up that ends a tap: no scroll, scale or long press came before it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean tap = false;
		if (listener == null) {
			return tap;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clear();
			lastEvent = MotionEvent.obtain(event);
			previous = MotionEvent.obtain(event);
			touchDown = true;
			handler.sendEmptyMessageDelayed(2, ViewConfiguration.getTapTimeout());
			handler.sendEmptyMessageDelayed(3, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			cancelPress();
			scaling = true;
			startSpan = span(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (scaling) {
				if (event.getPointerCount() > 1 && startSpan > 0) {
					listener.onScale(event, true, span(event) / startSpan);
				}
			} else if (lastEvent != null) {
				if (!scrolling && Math.hypot(event.getX() - lastEvent.getX(), event.getY() - lastEvent.getY()) > touchSlop) {
					cancelPress();
					scrolling = true;
				}
				if (scrolling) {
					// Each step reports the move since the previous event.
					listener.onScroll(previous, event, true, false);
					previous.recycle();
					previous = MotionEvent.obtain(event);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (scaling && event.getPointerCount() == 2) {
				listener.onScale(event, false, 1f);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.removeMessages(2);
			handler.removeMessages(3);
			if (touchDown) {
				onTouchDown(lastEvent);
			}
			if (scrolling) {
				listener.onScroll(lastEvent, event, false, false);
				listener.onScrollEnd(event, false);
			}
			listener.onTouchUp(event);
			tap = !scrolling && !scaling && !longPressed;
			clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			listener.onReset();
			clear();
			break;
		default:
			break;
		}
		return tap;
	}

	final void onTouchDown(MotionEvent event) {
		touchDown = false;
		listener.onTouchDown(event);
	}

	final void onLongPress(MotionEvent event) {
		handler.removeMessages(3);
		longPressed = true;
		listener.onLongPress(event);
	}

	private void cancelPress() {
		handler.removeMessages(2);
		handler.removeMessages(3);
		touchDown = false;
	}

	private void clear() {
		cancelPress();
		scrolling = false;
		scaling = false;
		longPressed = false;
		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		if (previous != null) {
			previous.recycle();
			previous = null;
		}
	}

	private static float span(MotionEvent event) {
		return event.getPointerCount() < 2 ? 0 : (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
