/*
 * Records each touch stroke as a Path with its own Paint, and repaints every stroke in order onto
 * an offscreen ARGB bitmap the size of the view whenever strokes change; onDraw only copies that
 * bitmap. Touch events add strokes, while clear and undo remove them and redraw. The transform
 * listener hears stroke start and end, and the view listener gets a StickerData with the painted
 * bounds after each change. Eraser strokes use CLEAR, so they wipe only strokes drawn before them,
 * and undoing one brings those back.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffect;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffectType;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerData;

import java.util.ArrayList;

/**
 * Drawing surface of the brush editor. Every finger stroke is kept, so strokes can be undone one
 * by one. Paint strokes use the chosen width and effect (the effect's drawable is the texture the
 * stroke is painted with); eraser strokes clear what lies under them. getBitmap() is the drawing
 * cut to getBounds(), the area the paint strokes cover.
 */
public class BrushView extends View
{
	/**
	 * Strokes in drawing order; undo removes from the end.
	 */
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Stays null until the view has a positive size, and again after release().
	 */
	private Bitmap drawing;
	private Canvas drawingCanvas;
	private int strokeWidth = 18;
	private PaintMode paintMode = PaintMode.PAINT;
	private BrushEffectType effectType = BrushEffectType.SIMPLE;
	private Bitmap texture;
	private StickerViewListener viewListener;
	private TransformListener transformListener;

	private static final class Stroke
	{
		final Path path = new Path();
		final Paint paint;
		final boolean erase;
		/**
		 * The width is copied at creation so getBounds keeps each stroke's own width after
		 * setStrokeWidth changes.
		 */
		final float width;

		Stroke(Paint paint, boolean erase, float width)
		{
			this.paint = paint;
			this.erase = erase;
			this.width = width;
		}
	}

	public BrushView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setViewListener(StickerViewListener listener)
	{
		viewListener = listener;
	}

	public final void setTransformListener(TransformListener listener)
	{
		transformListener = listener;
	}

	/** Width of the next strokes, in pixels. */
	public final void setStrokeWidth(int width)
	{
		strokeWidth = width;
	}

	public final void setPaintMode(PaintMode mode)
	{
		paintMode = mode;
	}

	public final void setEffect(BrushEffectType type, BrushEffect effect)
	{
		effectType = type == null ? BrushEffectType.SIMPLE : type;
		// Texture is null when there is no effect or its image id is 0. It is decoded again on
		// each call.
		texture = effect == null || effect.imageResId == 0 ? null
				: BitmapFactory.decodeResource(getResources(), effect.imageResId);
	}

	/** Removes every stroke. */
	public final void clear()
	{
		strokes.clear();
		redraw();
		// Listeners hear the change with empty bounds.
		changed();
	}

	/** Whether there is a stroke to undo. */
	public final boolean canUndo()
	{
		return !strokes.isEmpty();
	}

	/** Removes the last stroke. */
	public final void undo()
	{
		if (!strokes.isEmpty())
		{
			strokes.remove(strokes.size() - 1);
			redraw();
			changed();
		}
	}

	public final void release()
	{
		// After release, redraw and onDraw draw nothing until onSizeChanged creates a new bitmap.
		if (drawing != null)
		{
			drawing.recycle();
			drawing = null;
			drawingCanvas = null;
		}
	}

	/** The area the paint strokes cover, inside the view; empty when nothing is painted. */
	public final Rect getBounds()
	{
		RectF area = new RectF();
		RectF strokeArea = new RectF();
		for (Stroke stroke : strokes)
		{
			// Eraser strokes are skipped, so erased areas still count inside the bounds.
			if (!stroke.erase)
			{
				stroke.path.computeBounds(strokeArea, true);
				// Grows the path box by half the width plus one pixel. For width 18, path bounds
				// (100,100,200,150) become (90,90,210,160). The first union into the empty area
				// just copies the box.
				strokeArea.inset(-stroke.width / 2 - 1, -stroke.width / 2 - 1);
				area.union(strokeArea);
			}
		}
		Rect bounds = new Rect();
		area.roundOut(bounds);
		// intersect leaves bounds unchanged when there is no overlap. Setting it empty keeps an
		// off-screen or empty result from reaching createBitmap.
		if (!bounds.intersect(0, 0, getWidth(), getHeight()))
		{
			bounds.setEmpty();
		}
		return bounds;
	}

	/** The drawing cut to getBounds(); null when nothing is painted. */
	public final Bitmap getBitmap()
	{
		Rect bounds = getBounds();
		if (drawing == null || bounds.isEmpty())
		{
			return null;
		}
		// The region always lies inside drawing, because bounds was clipped to the view size,
		// which is also the bitmap size.
		return Bitmap.createBitmap(drawing, bounds.left, bounds.top, bounds.width(), bounds.height());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The old bitmap is freed first; redraw then replays all strokes at their same coordinates
		// onto the new size.
		release();
		if (w > 0 && h > 0)
		{
			drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawingCanvas = new Canvas(drawing);
			redraw();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (drawing != null)
		{
			canvas.drawBitmap(drawing, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Takes a Paint snapshot now, so later mode, width or effect changes leave this
				// stroke as drawn.
				Stroke stroke = new Stroke(newPaint(), paintMode == PaintMode.ERASER, strokeWidth);
				stroke.path.moveTo(x, y);
				// A zero-length segment gives a plain tap something to draw with the round cap.
				stroke.path.lineTo(x, y);
				strokes.add(stroke);
				if (transformListener != null)
				{
					transformListener.onStart();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!strokes.isEmpty())
				{
					// Adds to the last stroke, which is the one started by ACTION_DOWN.
					strokes.get(strokes.size() - 1).path.lineTo(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (transformListener != null)
				{
					transformListener.onEnd();
				}
				// Runs on up or cancel only, so the view listener gets one update per finished
				// stroke.
				changed();
				break;
			default:
				// Other actions, such as extra pointers, are consumed without a redraw.
				return true;
		}
		redraw();
		return true;
	}

	private Paint newPaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.WHITE);
		if (paintMode == PaintMode.ERASER)
		{
			// The eraser ignores texture and effect, because CLEAR removes pixels whatever the
			// colour.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			return paint;
		}
		if (texture != null)
		{
			paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}
		if (effectType == BrushEffectType.NEON)
		{
			// The blur radius is half the width; width 18 gives a 9 px solid glow.
			paint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2f, BlurMaskFilter.Blur.SOLID));
		}
		else if (effectType == BrushEffectType.SPECIAL)
		{
			// Dashes are width long with gaps twice that: width 18 gives 18 on and 36 off.
			paint.setPathEffect(new DashPathEffect(new float[] { strokeWidth, strokeWidth * 2 }, 0));
		}
		return paint;
	}

	private void redraw()
	{
		if (drawingCanvas != null)
		{
			// Redraw clears the bitmap and replays every stroke, so its cost grows with the number
			// of strokes.
			drawing.eraseColor(Color.TRANSPARENT);
			for (Stroke stroke : strokes)
			{
				drawingCanvas.drawPath(stroke.path, stroke.paint);
			}
		}
		invalidate();
	}

	private void changed()
	{
		if (viewListener != null)
		{
			// Bounds are computed afresh on each notification.
			viewListener.onStickerChanged(new StickerData(getBounds()));
		}
	}
}
