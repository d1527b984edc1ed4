/*
 * Handles the editing gestures of a photo layout page and renders the page to a JPEG file. Tapping
 * a change-image button (id -65535) opens the album to pick a picture for its cell. A long press
 * on a cell with a picture adds a shadowed copy (id -65534) that moves with the finger; lifting
 * the finger swaps the two cells' pictures and removes the copy. dragging, lastTouch and
 * draggedView carry the drag from onNodeLongPress through dispatchTouchEvent and moveDrag.
 * setGridView must be called before touch handling or saving, since both read the grid info it
 * sets.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.view.activitys.album.AlbumActivity;
import com.evnotra.xji.ncamera.view.common.widget.gridview.BaseGridView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewProvider;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GestureViewFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridScaleType;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.PolygonView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;

import java.util.ArrayList;
import java.util.Collections;

public final class LayoutEditorController extends BaseGridView<GridViewProvider<CanvasTarget>> {

	private LayoutTreeBuilder layoutBuilder = new LayoutTreeBuilder();

	public LayoutEditorController(Activity activity) {
		this.activity = activity;
	}

	protected final Activity activity;

	@Override
	public final void inflate(int layoutResID) {
		super.inflate(layoutResID);
	}

	@Override
	public final void onSelectionChanged(GridNode src, GridNode target) {
		// -65535 is the id of the "change image" button
		if (src.getId() == -65535) {
			// The intent is limited to this app's package, so this app's album screen answers it;
			// the request code ORs 0x1000 with the target cell's id, so cell 2 gives 0x1002 (4098)
			// and the cell id can be read back from the low bits.
			Intent findImage = new Intent(info.getContext(),
					AlbumActivity.class);
			findImage.setAction(Intent.ACTION_GET_CONTENT);
			findImage.setPackage("com.evnotra.xji.ncamera");
			findImage.setType("image/*");
			// the request code carries the id of the cell to be replaced
			activity.startActivityForResult(findImage, 0x1000
					| target.getId());
		}
	}

	private boolean dragging = false;
	private MotionEvent lastTouch = null;
	private GridNode draggedView = null;

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// With no drag running, events go to the normal grid handling; during a drag every event
		// is consumed here, and actions other than MOVE and UP are dropped.
		if (!dragging) {
			return super.dispatchTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveDrag(event);
				break;
			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				int count = controller.getNodes().size();
				long time = System.currentTimeMillis();
				// A synthetic cancel event is built now and sent to the controller after the drop,
				// so the controller's own gesture state ends with this release.
				MotionEvent cancle = MotionEvent.obtain(time, time,
						MotionEvent.ACTION_CANCEL, 0, 0, 1f, 0.05f, 0, 0f, 0f,
						0, 0);

                // The copy added by onNodeLongPress is taken to be the last node, at index
                // count-1.
                int n = count - 1;
                GridNode target = null;
                for (GridNode next : (ArrayList<GridNode>) controller.getNodes()) {
                    int id = next.getId();
                    // skip change buttons (-65535) and the dragged node (-65534)
                    if (id == -65535
                            || id == -65534) {
                        continue;
                    }

                    if (next.getPolygon().contains(x, y)) {
                        target = next;
                        break;
                    }
                }
				// The copy still holds the dragged cell's original picture, which is why the
				// target receives drag's image after draggedView has already been given the
				// target's.
				GridNode drag = (GridNode) controller.getNodes().get(n);
				// Dropping outside every cell, or back on the dragged cell, changes no picture;
				// either way the copy is removed below.
				if (target != null && target.getId() != draggedView.getId()) {
					draggedView.setImage(target.getImage());
					target.setImage(drag.getImage());
					// the activity's list follows, so a page made again from it keeps the swap
					Collections.swap(activity.getIntent().getParcelableArrayListExtra("image_list"), draggedView.getId(), target.getId());

					Animation ani = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
							target.getPolygon().getCenter().x, target
									.getPolygon().getCenter().y);
					ani.setDuration(500);
					ani.setInterpolator(new DecelerateInterpolator());
					target.startAnimation(ani);
					target.refresh();
				}
				if (target != null) {
					target.setHighlighted(false);
				}
				// Removing the copy, clearing the flag and cancelling the controller's gesture all
				// happen on release, or later events would still be routed to the drag.
				controller.removeAt(n);
				dragging = false;
				controller.onTouchEvent(cancle);
				info.notifyChanged();

				// lastTouch is a copy made with obtain, so it is recycled here and cleared for the
				// next drag.
				if (lastTouch != null) {
					lastTouch.recycle();
					lastTouch = null;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Holding a cell that shows a picture starts the drag: a shadowed copy of the cell (id -65534)
	 * is put on top and follows the finger until it is dropped.
	 */
	@Override
	public final void onNodeLongPress(GridNode node, MotionEvent event) {
		// Negative ids exclude change buttons and the copy itself, so only picture cells can be
		// dragged.
		if (dragging || node.getId() < 0 || node.getImage() == null) {
			return;
		}
		GridShape outline = new GridShape();
		// Vertices are stored as x, y pairs, so an array of length 8 gives a four-corner outline.
		float[] points = node.getPolygon().getVertices();
		for (int i = 0; i < points.length; i += 2) {
			outline.addPoint(points[i], points[i + 1]);
		}
		PolygonView copy = new PolygonView(info, controller, outline, Gravity.NO_GRAVITY);
		Rect from = node.getBounds();
		Rect to = copy.getBounds();
		// Shifting by the difference of the two bounds' top-left corners places the copy exactly
		// over the pressed cell.
		copy.translate(from.left - to.left, from.top - to.top);
		copy.setAnchor(GridScaleType.FIT_XY);
		copy.setImage(node.getImage());
		copy.setShadow(true);
		copy.setId(-65534);
		controller.addChild(copy);
		draggedView = node;
		// The event is copied because the framework may reuse the one passed in; moveDrag measures
		// finger movement from this copy.
		lastTouch = MotionEvent.obtain(event);
		dragging = true;
		info.notifyChanged();
	}

	/**
	 * Moves the copy by the finger's change since the previous event, then stores this event as
	 * the new reference, so the steps add up to the total movement; x going 100, 130, 160 moves
	 * the copy 30 and then 30.
	 */
	private void moveDrag(MotionEvent event) {
		if (lastTouch != null) {
			int count = controller.getNodes().size();
			float dx = event.getX() - lastTouch.getX();
			float dy = event.getY() - lastTouch.getY();
			ArrayList<GridNode> nodes = controller.getNodes();
			for (int i = 0; i < nodes.size(); i++) {
				GridNode n = nodes.get(i);
                // the dragged node follows the finger, the others highlight when under it
                if (n.getId() == -65534) {
                    n.translate(dx, dy);
                } else {
                    n.setHighlighted(n.getPolygon().contains(event.getX(),
                            event.getY()));
                }
			}
			lastTouch.recycle();
			lastTouch = MotionEvent.obtain(event);
		}
	}

	public final void setGridView(GridViewProvider<CanvasTarget> gv) {
		this.provider = gv;
		info = gv.getGridInfo();
	}

	@Override
	protected final GestureViewFactory getFactory() {
		// Handing this controller to the builder makes it the container of every cell and change
		// button the builder creates.
		layoutBuilder.editor = this;
		return layoutBuilder;
	}

	// ============= 保存图片 ============== //

	public final boolean saveLayoutImage(String file) {
		// Picks an output size that keeps the page's aspect ratio: max is 80% of available memory
		// divided by 4 bytes per ARGB_8888 pixel, and the first width in ss whose pixel count fits
		// is used. For a 1000 x 1500 page, width 1200 gives height 1800, or 2,160,000 pixels,
		// which needs at least 10,800,000 bytes available.
		int width = info.getWidth();
		int height = info.getHeight();
		int ss[] = { 1200, 1024, 960, 800, 720, 640, 600, 480 };
		Rect size = new Rect();
		long memory = ImageUtils.getAvailableMemory(info.getContext());
		long max = (long) (memory * 0.8 / 4);
		long use = 0;
		for (int i = 0; i < ss.length; i++) {
			int w = ss[i];
			int h = (int) ((double) w * height / width);
			if (w * h <= max) {
				use = w * h * 4;
				size.right = w;
				size.bottom = h;
				break;
			}
		}
		// When even width 480 does not fit, both sides scale by p = sqrt(max / page area), so the
		// pixel count comes out near max; a 1000 x 1500 page with max 375,000 gives p = 0.5 and
		// 500 x 750.
		if (use == 0) {
			max = (long) (memory * 0.8);
			max = max / 4;
			double p = Math.sqrt((double) (int) max / (height * width));
			size.right = (int) ((double) width * p);
			size.bottom = (int) ((double) height * p);
		}
		Bitmap output = Bitmap.createBitmap(size.width(), size.height(),
				Bitmap.Config.ARGB_8888);
		// scale is the linear ratio of output to page size, taken from the areas: 1200 x 1800 from
		// 1000 x 1500 gives sqrt(1.44) = 1.2.
		float scale = (float) Math.sqrt((float) (size.width() * size
				.height())
				/ (info.getWidth() * info.getHeight()));

		((PolygonView)controller).isVisibleIn(new CanvasTarget(output, scale));

		// The bitmap is recycled after the save whether it succeeded or not, and the save's result
		// is returned.
		boolean result = ImageUtils.saveJpegToFile(file, output);
		output.recycle();
		return result;
	}
}
