/*
 * Holds the paint, shader and matrix for a fading edge whose length is the platform's scaled
 * fading-edge length.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.ViewConfiguration;

final class FadingEdge
{
	public final Matrix matrix;
	public final Paint paint;
	public Shader shader;
	private int lastColor;
	public int fadingEdgeLength;

	public FadingEdge(ViewConfiguration configuration)
	{
		fadingEdgeLength = configuration.getScaledFadingEdgeLength();

		paint = new Paint();
		matrix = new Matrix();

		// A unit-height gradient from black to transparent; DST_OUT makes it erase the destination
		// by its alpha instead of painting.
		shader = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	public final void setColor(int color)
	{
		// Zero or a repeat of the last color is ignored; otherwise the gradient fades from the
		// color at full alpha to zero alpha and is painted normally.
		if(color != 0 && color != lastColor)
		{
			lastColor = color;
			color |= 0xFF000000;
			shader = new LinearGradient(0, 0, 0, 1, color | 0xFF000000, color & 0x00FFFFFF, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setXfermode(null);
		}
	}
}
