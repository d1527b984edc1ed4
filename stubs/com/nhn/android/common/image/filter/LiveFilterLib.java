package com.nhn.android.common.image.filter;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the native live-filter engine (outside code). It keeps the chosen filter and its
 * value, filters the preview frames that LiveFilterView hands it, and computes a captured image
 * from the frame given to captureImage and the chosen filter, with ImageFilter doing the pixel
 * work. The filter value (the app's detail range, -40..50) sets the strength as 50 + value,
 * within 0..100. The engine is ready once its package path is set, until release.
 */
public final class LiveFilterLib {

	public static final int FILTER_ORIGINAL = 0;
	public static final int FILTER_MODE_01 = 18;
	public static final int FILTER_EFFECT_01 = 6;
	public static final int FILTER_EFFECT_02 = 7;
	public static final int FILTER_EFFECT_03 = 9;
	public static final int FILTER_EFFECT_04 = 8;
	public static final int FILTER_EFFECT_05 = 11;
	public static final int FILTER_EFFECT_07 = 13;
	public static final int FILTER_EFFECT_15 = 16;
	public static final int FILTER_EFFECT_16 = 12;
	public static final int FILTER_EFFECT_17 = 17;
	public static final int FILTER_COLOR_01 = 21;
	public static final int FILTER_COLOR_02 = 22;
	public static final int FILTER_COLOR_03 = 19;
	public static final int FILTER_COLOR_04 = 28;
	public static final int FILTER_COLOR_05 = 27;
	public static final int FILTER_COLOR_06 = 33;
	public static final int FILTER_PICK_RED = 39;
	public static final int FILTER_PICK_GREEN = 41;
	public static final int FILTER_PICK_BLUE = 40;

	// The same filters under their display names.
	public static final int FILTER_SKETCH = FILTER_MODE_01;
	public static final int FILTER_MONO = FILTER_EFFECT_01;
	public static final int FILTER_CHIC = FILTER_EFFECT_02;
	public static final int FILTER_SUNNY = FILTER_EFFECT_03;
	public static final int FILTER_NEGATIVE = FILTER_EFFECT_04;
	public static final int FILTER_CAT1 = FILTER_EFFECT_05;
	public static final int FILTER_CAT2 = FILTER_EFFECT_07;
	public static final int FILTER_CAT3 = FILTER_EFFECT_15;
	public static final int FILTER_SKETCH2 = FILTER_EFFECT_16;
	public static final int FILTER_PHOTOGENIC = FILTER_EFFECT_17;
	public static final int FILTER_LIME = FILTER_COLOR_01;
	public static final int FILTER_VIOLET = FILTER_COLOR_02;
	public static final int FILTER_MOCHA = FILTER_COLOR_03;
	public static final int FILTER_MINT = FILTER_COLOR_04;
	public static final int FILTER_CORAL = FILTER_COLOR_05;
	public static final int FILTER_MANGO = FILTER_COLOR_06;
	public static final int FILTER_RED = FILTER_PICK_RED;
	public static final int FILTER_GREEN = FILTER_PICK_GREEN;
	public static final int FILTER_BLUE = FILTER_PICK_BLUE;

	private static LiveFilterLib instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready = false;
	private boolean capturing = false;
	private int filterId = FILTER_ORIGINAL;
	private int value = 0;
	private FilterListener listener = null;
	private LiveFilterCallback callback = null;
	private int[] captured = null;
	private int capturedWidth = 0;
	private int capturedHeight = 0;

	private LiveFilterLib() {
	}

	public static synchronized LiveFilterLib getInstance() {
		if (instance == null) {
			instance = new LiveFilterLib();
		}
		return instance;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns 0 once the engine is ready, -1 before; the filter is kept either way.
	 */
	public synchronized int setFilter(int id, int value) {
		this.filterId = id;
		this.value = value;
		return ready ? 0 : -1;
	}

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}

	public void setCallback(LiveFilterCallback callback) {
		this.callback = callback;
	}

	LiveFilterCallback getCallback() {
		return callback;
	}

	public void setPackagePath(byte[] path) {
		ready = path != null;
	}

	public void prepareCapture() {
		capturing = true;
	}

	/**
	 * Filters the frame (mirrored left to right when mirror is 1) and reports to the listener on
	 * the main thread. Nothing is reported while the engine is not ready or no capture was
	 * prepared.
	 */
	public void captureImage(int[] argb, int width, int height, int mirror) {
		if (!ready || !capturing) {
			return;
		}
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out[y * width + x] = argb[y * width + (mirror == 1 ? width - 1 - x : x)];
			}
		}
		filter(out);
		synchronized (this) {
			captured = out;
			capturedWidth = width;
			capturedHeight = height;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onImageCaptured(true);
				}
			}
		});
	}

	synchronized void filter(int[] argb) {
		ImageFilter.apply(filterId, Math.max(0, Math.min(100, 50 + value)), argb);
	}

	public synchronized int getCapturedWidth() {
		return capturedWidth;
	}

	public synchronized int getCapturedHeight() {
		return capturedHeight;
	}

	/**
	 * Copies the captured pixels; returns 0, or -1 when nothing was captured.
	 */
	public synchronized int getCapturedImage(int[] argb) {
		if (captured == null || argb.length < captured.length) {
			return -1;
		}
		System.arraycopy(captured, 0, argb, 0, captured.length);
		return 0;
	}

	public synchronized void cancelCapture() {
		handler.removeCallbacksAndMessages(null);
		captured = null;
	}

	public synchronized void endCapture() {
		capturing = false;
		captured = null;
	}

	public synchronized void release() {
		handler.removeCallbacksAndMessages(null);
		ready = false;
		capturing = false;
		captured = null;
		filterId = FILTER_ORIGINAL;
		value = 0;
	}
}
