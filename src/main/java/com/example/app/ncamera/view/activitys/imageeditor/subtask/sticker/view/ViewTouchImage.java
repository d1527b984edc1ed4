/*
 * An ImageView that scales its bitmap to the view on layout and on setImageBitmap, then lets the
 * user pan with one finger and pinch-zoom with two by editing imageMatrix. A down or second
 * pointer copies imageMatrix into savedMatrix, and each move rebuilds imageMatrix from that copy.
 * Lifting a finger caps the zoom and clamps scale and translation so the image covers the view.
 * Touch handling first fits the stored bitmap if no fit has happened yet.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ViewTouchImage extends ImageView implements View.OnTouchListener
{
	private Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot taken at the start of a drag or pinch; moves rebuild from it so deltas never
	 * accumulate.
	 */
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;

	private PointF lastPoint = new PointF();

	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the pinch began; the zoom factor is the current spacing over this.
	 */
	private float oldDist = 1f;

	private boolean initialized = false;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private boolean fillMode = false;
	private Bitmap sourceBitmap;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	public ViewTouchImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);
	}

	public ViewTouchImage(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public final boolean isFillMode()
	{
		return fillMode;
	}
	@Override
	protected void onLayout(boolean changed, final int left, final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;

		if(this.getDrawable() == null)
			fitBitmap(null);
		else
		{
			if (this.getDrawable() instanceof BitmapDrawable)
				fitBitmap(((BitmapDrawable) this.getDrawable()).getBitmap());
		}
	}
	@Override
	public void setImageBitmap(final Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		sourceBitmap = bitmap;
		if(getScaleType() == ScaleType.MATRIX)
		{
			// Before the first layout the size is zero, so a fit is also posted to run after
			// layout; the direct call below runs either way.
			if(viewWidth == 0 || viewHeight == 0)
			{
				this.post(new Runnable()
				{
					@Override
					public final void run()
					{
						fitBitmap(bitmap);
					}
				});
			}
			fitBitmap(bitmap);
		}
	}
	final void fitBitmap(Bitmap bitmap)
	{
		final float[] matrixValues = new float[9];
		getImageMatrix().getValues(matrixValues);
		if(bitmap != null)
		{
			initialized = true;
			if(viewWidth == 0)
				viewWidth = this.getWidth();
			if(viewHeight == 0)
				viewHeight = this.getHeight();
			// Example: a 1000x500 bitmap in a 500x500 view gives scaleX 0.5 and scaleY 1.0; the
			// default branch picks 1.0 and the image overflows sideways, while fillMode picks 0.5,
			// giving 500x250 with MTRANS_Y 125.
			final float scaleX = viewWidth / (float)bitmap.getWidth();
			final float scaleY = viewHeight / (float)bitmap.getHeight();

			if(fillMode)
			{
				final float scale = scaleX < scaleY ? scaleX : scaleY;
				matrixValues[Matrix.MSCALE_Y] = scale;
				matrixValues[Matrix.MSCALE_X] = scale;
			}
			else
			{
				final float scale = scaleX > scaleY ? scaleX : scaleY;
				matrixValues[Matrix.MSCALE_Y] = scale;
				matrixValues[Matrix.MSCALE_X] = scale;
			}

			int width = (int)(bitmap.getWidth() * matrixValues[Matrix.MSCALE_X]);
			int height = (int)(bitmap.getHeight() * matrixValues[Matrix.MSCALE_Y]);

			// A side smaller than the view is centred; a larger one starts at the left or top
			// edge.
			if(width < viewWidth)
				matrixValues[Matrix.MTRANS_X] = (float)(viewWidth - width) / 2;
			else
				matrixValues[Matrix.MTRANS_X] = 0;
			if(height < viewHeight)
				matrixValues[Matrix.MTRANS_Y] = (float)(viewHeight - height) / 2;
			else
				matrixValues[Matrix.MTRANS_Y] = 0;

			imageMatrix.setValues(matrixValues);
			setImageMatrix(imageMatrix);
		}
	}
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}
	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		final ImageView imageView = (ImageView)view;
		final float[] imageMatrixValues = new float[9];
		imageMatrix.getValues(imageMatrixValues);
		// With a null sourceBitmap no fit occurs and initialized stays false.
		if(!initialized)
		{
			imageView.setScaleType(ScaleType.MATRIX);
			setImageBitmap(sourceBitmap);
		}
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			savedMatrix.set(imageMatrix);
			lastPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		}
		case MotionEvent.ACTION_UP:
		// Lifting any finger sets NONE, so further moves are ignored until a new down.
		case MotionEvent.ACTION_POINTER_UP:
		{
			mode = NONE;

			final Matrix matrix = imageMatrix;
			final float[] values = new float[9];
			matrix.getValues(values);

			final int viewWidth = imageView.getWidth();
			final int viewHeight = imageView.getHeight();
			final Drawable drawable = imageView.getDrawable();

			// Limit the zoom and keep the image covering the whole view
			if(drawable != null)
			{
				final int intrinsicWidth = drawable.getIntrinsicWidth();
				final int intrinsicHeight = drawable.getIntrinsicHeight();

				if(values[Matrix.MSCALE_X] > 10 || values[Matrix.MSCALE_Y] > 10)
				{
					values[Matrix.MSCALE_X] = 10;
					values[Matrix.MSCALE_Y] = 10;
				}

				int width = (int)(intrinsicWidth * values[Matrix.MSCALE_X]);
				int height = (int)(intrinsicHeight * values[Matrix.MSCALE_Y]);

				// Example: a 400x400 drawable at scale 1 in an 800x600 view gives ratios 2.0 and
				// 1.5; the larger, 2.0, is applied, so the image becomes 800x800 and covers both
				// sides.
				if(width < viewWidth || height < viewHeight)
				{
					final float scaleX = (float)viewWidth / width;
					final float scaleY = (float)viewHeight / height;
					final float scale;
					if(scaleX > scaleY)
						scale = values[Matrix.MSCALE_X] * scaleX;
					else
						scale = values[Matrix.MSCALE_X] * scaleY;

					values[Matrix.MSCALE_Y] = scale;
					values[Matrix.MSCALE_X] = scale;

					width = (int)(intrinsicWidth * values[Matrix.MSCALE_X]);
					height = (int)(intrinsicHeight * values[Matrix.MSCALE_Y]);
				}
				// Keeps each translation between the view size minus the image size and 0, so no
				// gap opens at an edge.
				if(values[Matrix.MTRANS_X] < viewWidth - width)
					values[Matrix.MTRANS_X] = viewWidth - width;
				if(values[Matrix.MTRANS_Y] < viewHeight - height)
					values[Matrix.MTRANS_Y] = viewHeight - height;
				if(values[Matrix.MTRANS_X] > 0)
					values[Matrix.MTRANS_X] = 0;
				if(values[Matrix.MTRANS_Y] > 0)
					values[Matrix.MTRANS_Y] = 0;

				matrix.setValues(values);
			}

			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			oldDist = spacing(event);
			// A spacing of 10 or less starts no zoom, which also keeps oldDist well above zero as
			// a divisor.
			if(oldDist > 10f)
			{
				savedMatrix.set(imageMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if(mode == DRAG)
			{
				imageMatrix.set(savedMatrix);
				// The total offset from the down point is applied to the snapshot, so the image
				// tracks the finger.
				imageMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
			}
			else if(mode == ZOOM)
			{
				final float newDist = spacing(event);
				if(newDist > 10f)
				{
					imageMatrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 150 px apart now scale the
					// image by 1.5 around the midpoint taken at pointer-down.
					final float scale = newDist / oldDist;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		}

		// Returning true keeps the gesture's later events coming to this listener.
		imageView.setImageMatrix(imageMatrix);
		return true;
	}
	private static float spacing(MotionEvent event)
	{
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
}
