package com.evnotra.xji.ncamera.view.common.widget.gridview.region.render;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.Selectable;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.BitmapTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface a camera grid draws on: it uploads bitmaps as textures and draws flat or
 * textured polygons in view pixels.
 */
public final class GridCell implements RenderTarget {

	public final GL10 gl;
	private final HashMap<BitmapTexture, Integer> uploaded = new HashMap<BitmapTexture, Integer>();

	public GridCell(GL10 gl) {
		this.gl = gl;
	}

	final int upload(Bitmap bitmap) {
		int[] name = new int[1];
		gl.glGenTextures(1, name, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		return name[0];
	}

	final void delete(int name) {
		gl.glDeleteTextures(1, new int[]{name}, 0);
	}

	/**
	 * The texture of a region's owner: a GridTexture has one; a BitmapTexture's bitmap is uploaded
	 * on first use and dropped once the bitmap is gone.
	 */
	private int textureOf(Selectable<?> target) {
		if (target instanceof GridTexture) {
			return ((GridTexture) target).name;
		}
		BitmapTexture texture = (BitmapTexture) target;
		Integer name = uploaded.get(texture);
		if (texture.getBitmap() == null) {
			if (name != null) {
				delete(uploaded.remove(texture));
			}
			return 0;
		}
		if (name == null) {
			name = upload(texture.getBitmap());
			uploaded.put(texture, name);
		}
		return name;
	}

	/**
	 * Draws the outline xy (x,y pairs) in the colour, or, with a region, textured by it: each
	 * corner takes the region's point at the same place in the outline's bounds.
	 */
	final void draw(float[] xy, int color, TextureRegion region, int mode) {
		if (xy == null || xy.length < 4) {
			return;
		}
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(xy));
		int name = region == null ? 0 : textureOf(region.target);
		if (name != 0) {
			float minX = xy[0], minY = xy[1], maxX = xy[0], maxY = xy[1];
			for (int i = 2; i < xy.length; i += 2) {
				minX = Math.min(minX, xy[i]);
				maxX = Math.max(maxX, xy[i]);
				minY = Math.min(minY, xy[i + 1]);
				maxY = Math.max(maxY, xy[i + 1]);
			}
			float[] uv = new float[xy.length];
			for (int i = 0; i < xy.length; i += 2) {
				uv[i] = region.u1 + (region.u2 - region.u1) * (xy[i] - minX) / Math.max(1, maxX - minX);
				uv[i + 1] = region.v1 + (region.v2 - region.v1) * (xy[i + 1] - minY) / Math.max(1, maxY - minY);
			}
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(uv));
			gl.glColor4f(1f, 1f, 1f, 1f);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glColor4f(((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f, (color >>> 24) / 255f);
		}
		gl.glDrawArrays(mode, 0, xy.length / 2);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	private static FloatBuffer buffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
