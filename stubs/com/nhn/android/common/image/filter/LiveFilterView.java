package com.nhn.android.common.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the live-filter engine's preview view (outside code): a GLSurfaceView that asks its
 * host for one preview frame at a time, filters it through LiveFilterLib and draws it over the
 * whole view.
 */
public class LiveFilterView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};
	private Bitmap frame = null;
	private boolean flip = false;
	private int pictureWidth = 0;
	private int pictureHeight = 0;

	public LiveFilterView(Context context) {
		super(context);
		setEGLContextClientVersion(1);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setFilter(int filterId) {
		LiveFilterLib.getInstance().setFilter(filterId, 0);
	}

	public void setPictureSize(int width, int height) {
		pictureWidth = width;
		pictureHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		requestFrame();
	}

	/**
	 * Turns an NV21 frame into ARGB, filters it and asks for a redraw and the next frame.
	 */
	public void processPreviewFrame(byte[] data, int width, int height, int format, boolean flip) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int lum = (data[y * width + x] & 0xff) - 16;
				int uv = width * height + (y >> 1) * width + (x & ~1);
				int v = uv + 1 < data.length ? (data[uv] & 0xff) - 128 : 0;
				int u = uv + 1 < data.length ? (data[uv + 1] & 0xff) - 128 : 0;
				int r = clamp((298 * lum + 409 * v + 128) >> 8);
				int g = clamp((298 * lum - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * lum + 516 * u + 128) >> 8);
				argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		LiveFilterLib.getInstance().filter(argb);
		synchronized (this) {
			frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
			this.flip = flip;
		}
		LiveFilterCallback callback = LiveFilterLib.getInstance().getCallback();
		if (callback != null) {
			callback.scheduleRender();
		}
		requestFrame();
	}

	private void requestFrame() {
		LiveFilterCallback callback = LiveFilterLib.getInstance().getCallback();
		if (callback != null) {
			callback.requestOneShotPreview();
		}
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (frame == null) {
			return;
		}
		int[] id = new int[1];
		gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, frame, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The camera frame is landscape: it is turned a quarter to stand upright.
		float[] uv = flip ? new float[]{0, 0, 0, 1, 1, 0, 1, 1} : new float[]{1, 0, 1, 1, 0, 0, 0, 1};
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(QUAD));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(uv));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDeleteTextures(1, id, 0);
	}

	private static FloatBuffer buffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
