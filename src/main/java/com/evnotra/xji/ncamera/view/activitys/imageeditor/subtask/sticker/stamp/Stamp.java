/*
 * Places one sticker on a parent ViewGroup as a full-size ImageView whose image matrix holds its
 * translation, rotation and scale. The fields position, zoomX/zoomY and rotation track that
 * matrix, so hit tests and snapshots never have to decompose it. Stamps are built through
 * StampBuilder. translate, rotateTo and scale post onto the current matrix, pivoting on position,
 * and applyMatrix pushes the result to the view and, while the stamp is selected, to the frame
 * overlay and the HandleListener. snapshot and applyState save and restore state. After remove,
 * imageView is null and every view-touching method returns without effect.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.HandleListener;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.ToolType;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util.StickerUtils;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.image.ImageViewHelper;
import lib.base.util.debug.log.DebugLogger;

public final class Stamp {
	private static final DebugLogger logger;
	public Matrix transformMatrix;
	/**
	 * Absolute angle in degrees from the last gesture call; 0 means no reference angle yet.
	 */
	public float prevAngle;
	/**
	 * Sum of the rotation deltas applied by gestures only; restores from applyState are not
	 * counted.
	 */
	public float angleAccum;
	/**
	 * Frame overlay view; it exists only while the stamp is selected.
	 */
	public ImageView focusView;
	public String bigImgUrl;
	private boolean focused;
	private ViewGroup.LayoutParams matchParams;
	private HandleListener handleListener;
	/**
	 * Distance from the stamp centre to the handle, recorded when isTouchingHandle reports a hit.
	 */
	private float touchDistance;
	private Bitmap focusBitmap;
	public ImageView imageView;
	public ViewGroup parent;
	public boolean visible;
	public ToolType toolType;
	/**
	 * Centre of the stamp in parent coordinates; it is the pivot for rotation and scaling.
	 */
	public Point position;
	public StickerItem item;
	/**
	 * Cumulative scale factor; contains takes its absolute value, so a mirrored (negative) scale
	 * still hits.
	 */
	public float zoomX;
	public float zoomY;
	public float rotation;
	private Matrix tempMatrix;
	/**
	 * Reused two-float buffer, so getFocusPoint allocates no array on each call.
	 */
	private float tempPoints[];
	/**
	 * Unscaled item size in bitmap pixels; the matrix handles all scaling.
	 */
	int itemWidth;
	int itemHeight;

	private Stamp(StampBuilder stampBuilder) {
		// -1 is MATCH_PARENT: the view covers the whole parent and only the matrix decides where
		// the bitmap is drawn.
		matchParams = new ViewGroup.LayoutParams(-1, -1);
		tempMatrix = new Matrix();
		tempPoints = new float[2];
		ViewGroup _parent = stampBuilder.parent;
		HandleListener handleListener = stampBuilder.handler;
		ToolType toolType = stampBuilder.toolType;
		Point position = stampBuilder.position;
		Context context = _parent.getContext();
		imageView = new ImageView(context);
		// MATRIX scale type is required for setImageMatrix to control the drawing.
		imageView.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
		parent = _parent;
		this.handleListener = handleListener;
		_parent.addView(imageView, matchParams);
		visible = true;
		this.toolType = toolType;
		this.position = new Point();
		// Copies the coordinates, so later offsets never change the builder's Point.
		this.position.set(position.x, position.y);
		item = stampBuilder.item;
		// Only items that are not downloaded get the builder density; e.g. item.scale 0.5 with
		// density 2 gives zoom 1.0, while a downloaded item stays at 0.5.
		if (!StickerUtils.isDownloaded(item)) {
			zoomX = item.scale * stampBuilder.scale;
			zoomY = zoomX;
		} else {
			zoomX = item.scale;
			zoomY = zoomX;
		}
		itemWidth = item.width;
		itemHeight = item.height;
	}

	/**
	 * This is the constructor StampBuilder.build calls from the same package; it delegates to the
	 * private one.
	 */
	Stamp(StampBuilder stampBuilder, byte byte0) {
		this(stampBuilder);
	}

	/**
	 * Two stamps match when their tool types are equal and either both are STAMP with the same
	 * real resource id (-1 means none) or their non-null cache keys are equal. A null argument
	 * gives false.
	 */
	public final boolean isSameAs(Stamp stamp) {
		boolean flag1 = false;
		if (stamp != null && toolType == stamp.toolType) {
			if (toolType == ToolType.STAMP && item.resourceId != -1
					&& item.resourceId == stamp.item.resourceId) {
				flag1 = true;
			} else if (item.cacheKey != null
					&& item.cacheKey.equals(stamp.item.cacheKey)) {
				flag1 = true;
			}
		}
		return flag1;
	}

	/**
	 * Selecting fetches or creates the cached frame bitmap under item.focusCacheKey, redraws a
	 * border on it and overlays it with the stamp's matrix. Deselecting hides the handle and
	 * removes the overlay.
	 */
	public final void setSelected(boolean flag) {
		if (imageView != null) {
			focused = flag;
			if (focused) {
				Controller application = (Controller) parent.getContext()
						.getApplicationContext();
				focusBitmap = application
						.getCachedStampBitmap(item.focusCacheKey);
				// A zero-size item returns before Bitmap.createBitmap, which rejects non-positive
				// sizes; focused stays true but no overlay is added.
				if (itemHeight <= 0 || itemWidth <= 0)
					return;
				if (focusBitmap == null) {
					focusBitmap = Bitmap.createBitmap(itemWidth, itemHeight,
							android.graphics.Bitmap.Config.ARGB_8888);
					application.cacheStampBitmap(item.focusCacheKey,
							focusBitmap);
					Logger.debug("StampObject", "stamp create focusBitmap");
				}
				if (focusBitmap == null) {
					Logger.debug("StampObject", "stamp focusBitmap == null");
					return;
				}
				Logger.debug("StampObject", "stamp focusBitmap != null");
				Context context = parent.getContext();
				Canvas canvas = new Canvas(focusBitmap);
				// Color 0 clears to transparent, because a bitmap taken from the cache may still
				// hold an earlier drawing.
				canvas.drawColor(0);
				Paint paint = new Paint();
				paint.setColor(0xffe8e8e8);
				paint.setStrokeWidth(6F);
				paint.setStyle(android.graphics.Paint.Style.STROKE);
				canvas.drawRect(
						new Rect(1, 1, itemWidth - 1, itemHeight - 1), paint);
				focusView = new ImageView(context);
				focusView.setImageBitmap(focusBitmap);
				focusView
						.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
				focusView.setImageMatrix(imageView.getImageMatrix());
				// The stamp is raised first and the frame is added after it, so addView appends
				// the frame above the stamp.
				imageView.bringToFront();
				parent.addView(focusView, matchParams);
				Logger.debug("StampObject", (new StringBuilder())
						.append("stamp added focusImageview index: ")
						.append(parent.indexOfChild(focusView)).toString());
				// The handle is placed at the stamp's mapped top-right corner.
				handleListener.moveTo(getFocusPoint());
				handleListener.bringToFront();
				handleListener.setVisible(true);
			} else {
				handleListener.setVisible(false);
				Logger.debug("StampObject", (new StringBuilder())
						.append("stamp removed focusImageview index: ")
						.append(parent.indexOfChild(focusView)).toString());
				parent.removeView(focusView);
				Logger.debug("StampObject", (new StringBuilder())
						.append("stamp after removed focusImageview index: ")
						.append(parent.indexOfChild(focusView)).toString());
				// With focusView cleared, applyMatrix, bringToFront and startAnimation skip the
				// overlay.
				focusView = null;
			}
		}
	}

	/**
	 * Uses an axis-aligned box around position that ignores rotation, with sides of at least 30px.
	 * Example: itemWidth 40 at zoomX 0.5 gives 20, which is raised to 30, so x must lie within
	 * position.x ±15 (integer halves).
	 */
	public final boolean contains(Point point) {
		boolean useless = false;
		if (visible) {
			int sizeWidth = (int) Math.abs((float) itemWidth * zoomX);
			int sizeHeight = (int) Math.abs((float) itemHeight * zoomY);
			if (sizeWidth < 30) {
				sizeWidth = 30;
			}
			if (sizeHeight < 30) {
				sizeHeight = 30;
			}
			if (position.x - sizeWidth / 2 <= point.x
					&& position.x + sizeWidth / 2 >= point.x
					&& (position.y - sizeHeight / 2 <= point.y)
					&& position.y + sizeHeight / 2 >= point.y)
				return true;
		}
		return useless;
	}

	public final float getTouchDistance() {
		return touchDistance;
	}

	public final void setTouchDistance(float distance) {
		touchDistance = distance;
	}

	/**
	 * A hit is any point in a 100×100 square centred on the handle. Example: centre (100,100) and
	 * handle (130,60) give dx -30, dy 40, so touchDistance is 50.
	 */
	public final boolean isTouchingHandle(Point point) {
		boolean useless = false;
		if (visible && imageView != null) {
			Point focusPoint = getFocusPoint();
			if (point.x >= focusPoint.x - 50
					&& point.x <= focusPoint.x + 50
					&& (point.y >= focusPoint.y - 50)
					&& point.y <= focusPoint.y + 50) {
				float dx = (float) position.x - (float) focusPoint.x;
				float dy = (float) position.y - (float) focusPoint.y;
				touchDistance = FloatMath.sqrt(dx * dx + dy * dy);
				return true;
			}
		}
		return useless;
	}

	/**
	 * An existing drawable is simply made visible. Otherwise the bitmap is reloaded, from the app
	 * cache for a downloaded item or by resource id for a built-in one; if no bitmap is found,
	 * nothing is set.
	 */
	public final void show() {
		if (imageView != null) {
			visible = true;
			if (imageView.getDrawable() != null) {
				imageView.setVisibility(View.VISIBLE);
			} else if (StickerUtils.isDownloaded(item)) {
				Controller application = (Controller) parent.getContext()
						.getApplicationContext();
				Bitmap bitmap = application
						.getCachedStampBitmap(item.cacheKey);
				if (bitmap != null)
					ImageViewHelper.setBitmap(bitmap, imageView);
			} else {
				Bitmap bitmap1 = ((Controller) parent.getContext()
						.getApplicationContext())
						.loadStampBitmap(item.resourceId);
				if (bitmap1 != null)
					ImageViewHelper.setBitmap(bitmap1, imageView);
			}
		}
	}

	/**
	 * Ends a gesture on the stamp: the next turn starts from a fresh reference angle.
	 */
	public final void finish() {
		prevAngle = 0.0F;
	}

	/**
	 * The image view stays in the parent, so show can reload it later; only the overlay is dropped
	 * and the image released.
	 */
	public final void hide() {
		if (imageView != null) {
			visible = false;
			parent.removeView(focusView);
			focusView = null;
			ImageViewHelper.release(imageView);
		}
	}

	/**
	 * Permanent removal; imageView becomes null, so later calls through the null guards do
	 * nothing.
	 */
	public final void remove() {
		visible = false;
		if (this.bigImgUrl != null){
			Logger.debug("StampObject", (new StringBuilder())
					.append("deco if (bigImgUrl != null) {").toString());
		}
		parent.removeView(imageView);
		parent.removeView(focusView);
		ImageViewHelper.release(imageView);
		imageView = null;
		focusView = null;
	}

	/**
	 * Raises the stamp, then its frame, then the handle, so the handle ends up on top.
	 */
	public final void bringToFront() {
		if (imageView != null) {
			imageView.bringToFront();
			imageView.invalidate();
			if (focused && focusView != null) {
				focusView.bringToFront();
				focusView.invalidate();
			}
			handleListener.bringToFront();
		}
	}

	public final void translate(Point point) {
		if (imageView != null) {
			Matrix matrix = imageView.getImageMatrix();
			if (matrix != null) {
				matrix.postTranslate(point.x, point.y);
				// Offsetting position by the same amount keeps it at the stamp's visual centre.
				position.offset(point.x, point.y);
				applyMatrix(matrix);
			}
		}
	}

	/**
	 * Converts the vector from point to point1 into an absolute angle in degrees, in -180..180,
	 * with atan2. Example: (0,0) to (0,10) gives 90.
	 */
	public final void rotateTo(Point point, Point point1) {
		int x = point1.x - point.x;
		int y = point1.y - point.y;
		rotateBy((float) Math.toDegrees(Math.atan2(y, x)), false);
	}

	/**
	 * f is an absolute angle, and the rotation applied is f minus prevAngle. For a gesture (flag
	 * false), the first call with prevAngle 0 only records the angle. Example: prevAngle 30 and f
	 * 45 rotate by 15 around position. A jump from 170 to -170 gives -340, which turns the image
	 * like +20 but adds -340 to rotation.
	 */
	private void rotateBy(float f, boolean flag) {
		if (imageView != null) {
			float f1 = f - prevAngle;
			if (flag || prevAngle != 0.0F) {
				Matrix matrix = imageView.getImageMatrix();
				matrix.postRotate(f1, position.x, position.y);
				rotation = rotation + f1;
				applyMatrix(matrix);
				if (!flag)
					angleAccum = angleAccum + f1;
			} else {
				logger.log((new StringBuilder()).append("prevAngle:0, currAngle:")
						.append(f).toString());
			}
			// A forced rotation resets the reference, so the next gesture call starts fresh.
			prevAngle = flag ? 0.0F : f;
		}
	}

	public final void scale(float scaleX, float scaleY) {
		if (imageView != null) {
			Matrix imageMatrix = imageView.getImageMatrix();
			imageMatrix.postScale(scaleX, scaleY, (float) position.x,
					(float) position.y);
			applyMatrix(imageMatrix);
			// The zooms multiply: zoom 1.0 followed by scale(1.2, 1.2) gives 1.2.
			zoomX *= scaleX;
			zoomY *= scaleY;
		}
	}

	private void applyMatrix(Matrix matrix) {
		imageView.setImageMatrix(matrix);
		// invalidate forces a redraw after the matrix change.
		imageView.invalidate();
		if (focused && focusView != null) {
			// While selected, the handle and the frame follow the same matrix.
			handleListener.moveTo(getFocusPoint());
			focusView.setImageMatrix(matrix);
		}
	}

	/**
	 * Moves the stamp back to the snapshot's centre first, so scaling and rotation pivot there. It
	 * then scales by the ratio snapshot zoom / current zoom (current 2.0 and saved 1.0 give 0.5),
	 * and finally applies the negated saved rotation as a forced delta.
	 */
	public final void applyState(StampSnapshot stampSnapshot) {
		if (stampSnapshot != null) {
			float f = 1.0F * (zoomX / stampSnapshot.zoomX);
			float f1 = 1.0F * (zoomY / stampSnapshot.zoomY);
			float f2 = stampSnapshot.rotation * -1F;
			translate(new Point(stampSnapshot.x - position.x,
					stampSnapshot.y - position.y));
			scale(1.0F / f, 1.0F / f1);
			rotateBy(f2, true);
		}
	}

	public final void startAnimation(Animation animation) {
		if (imageView != null) {
			imageView.startAnimation(animation);
			if (focused && focusView != null)
				focusView.startAnimation(animation);
		}
	}

	public final StampSnapshot snapshot() {
		// The Stamp reference lets a restore find the stamp this state belongs to.
		return new StampSnapshot(this, position.x, position.y, zoomX, zoomY,
				rotation);
	}

	// Handle position: the item's top-right corner mapped through the image matrix.
	private Point getFocusPoint() {
		// (itemWidth, 0) is the top-right corner in bitmap coordinates; the mapped result is
		// truncated to int.
		tempPoints[0] = itemWidth;
		tempPoints[1] = 0.0F;
		imageView.getImageMatrix().mapPoints(tempPoints);
		return new Point((int) tempPoints[0], (int) tempPoints[1]);
	}

	static {
		logger = new DebugLogger("StampDecoManager");
	}

}
