/*
 * Draws the texture bitmap clipped to the path, or fills the path with the color when no texture
 * is set.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextureShape extends Shape {

	public synchronized void draw(CanvasTarget shapeRenderer) {

		Canvas canvas = shapeRenderer.canvas;
		Paint paint = shapeRenderer.paint;

		canvas.save();
		paint.setAlpha(this.alpha);

		if (this.texture != null) {

			// The cast needs the region's target to be a BitmapTexture.
			BitmapTexture texture = (BitmapTexture) this.texture.target;
			canvas.clipPath(this.path);
			// Shifts the origin to the bounds corner, since the fit matrix maps into a box that
			// starts at 0,0.
			canvas.translate(this.bounds.left, this.bounds.top);
			canvas.drawBitmap(texture.getBitmap(), this.matrix, paint);
		}else{
			paint.setColor(this.color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(this.path, paint);
		}

		canvas.restore();
	}
}
