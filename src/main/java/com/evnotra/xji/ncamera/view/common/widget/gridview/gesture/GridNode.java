package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GBoarder;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GPolygon;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GPosition;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

import java.util.ArrayList;

/**
 * One node of a grid layout: the root area, a cell or a button on a cell. It holds its outline
 * (the same GridShape is its style, its shape and its border), its children, its images and its
 * state, and turns the touches the root receives into gestures for the node under the finger.
 */
public abstract class GridNode<T extends RenderTarget> implements GestureListener {

	protected final GridViewInfo<T> info;
	protected GridNode<T> parent = null;
	protected final ArrayList<GridNode<T>> children = new ArrayList<GridNode<T>>();
	protected GridShape style;
	protected GridShape shape;
	protected GridShape boarder;
	protected Rect padding = new Rect();
	protected GridContainer container = null;
	protected int index = -1;
	protected int id = -1;

	protected boolean initialized = false;
	protected boolean visible = true;
	protected boolean enabled = true;
	protected boolean selected = false;
	protected boolean pressed = false;
	protected boolean longPressed = false;
	/** Drawn with the highlight overlay (a cell under a dragged picture). */
	protected boolean filled = false;
	protected boolean shadow = false;

	protected TextureRegion texture = null;
	protected TextureRegion highlightTexture = null;
	protected TextureRegion currentTexture = null;
	protected TextureRegion image = null;
	protected TextureRegion defaultImage = null;
	protected TextureRegion currentImage = null;

	protected Animation animation = null;
	protected Animation pendingAnimation = null;
	protected boolean animating = false;

	private GestureController gesture = null;
	private GridNode<T> touchTarget = null;
	private long pressTime = 0;

	/**
	 * The root node, over the given area of the view.
	 */
	public GridNode(GridViewInfo<T> info, Rect bounds) {
		this.info = info;
		GridShape outline = new GridShape();
		outline.addPoint(bounds.left, bounds.top);
		outline.addPoint(bounds.right, bounds.top);
		outline.addPoint(bounds.right, bounds.bottom);
		outline.addPoint(bounds.left, bounds.bottom);
		setShape(outline);
	}

	/**
	 * A node of the given outline, drawn from 0,0, placed inside the parent's area by gravity.
	 */
	public GridNode(GridViewInfo<T> info, GridNode<T> parent, GridShape outline, int gravity) {
		this.info = info;
		this.parent = parent;
		Rect size = outline.getBounds();
		Rect place = new Rect();
		Gravity.apply(gravity, size.width(), size.height(), parent.getInnerBounds(), place);
		outline.translate(place.left - size.left, place.top - size.top);
		setShape(outline);
		this.initialized = true;
	}

	/**
	 * A cell laid out by its XML element: the GPolygon corners, as percentages or pixels of the
	 * parent's area less its padding, and the GBoarder border.
	 */
	public GridNode(GridViewInfo<T> info, GridNode<T> parent, GView view) {
		this.info = info;
		this.parent = parent;
		Rect area = parent.getInnerBounds();
		GridShape outline = new GridShape();
		for (XmlElement element : view.getElements()) {
			if (element instanceof GPolygon) {
				for (XmlElement point : element.getElements()) {
					GPosition position = (GPosition) point;
					outline.addPoint(area.left + coordinate(position.getX(), area.width()),
							area.top + coordinate(position.getY(), area.height()));
				}
			} else if (element instanceof GBoarder) {
				outline.setBoarderWidth(((GBoarder) element).getBoarderWidth());
				outline.setBoarderColor(((GBoarder) element).getBoarderColor());
			}
		}
		setShape(outline);
		this.initialized = true;
	}

	private static float coordinate(int value, int size) {
		return value < 0 ? size * -value / 100f : value;
	}

	private void setShape(GridShape outline) {
		this.style = outline;
		this.shape = outline;
		this.boarder = outline;
	}

	public abstract void draw(RenderTarget target);

	public void draw() {
		draw(info.getTexture());
	}

	public void animate() {
	}

	/**
	 * Marks the node laid out and ready to draw.
	 */
	public void setup() {
		initialized = true;
		updateLayout();
	}

	protected void updateLayout() {
	}

	/**
	 * A child with no index set takes its place among the children as its index.
	 */
	public final void addChild(GridNode<T> child) {
		child.parent = this;
		if (child.index < 0) {
			child.index = children.size();
		}
		children.add(child);
	}

	public final void removeAt(int position) {
		children.remove(position).release();
	}

	public final ArrayList<GridNode<T>> getChildren() {
		return children;
	}

	public final ArrayList<GridNode<T>> getNodes() {
		return children;
	}

	public void release() {
		for (GridNode<T> child : children) {
			child.release();
		}
		children.clear();
		texture = highlightTexture = currentTexture = null;
		image = defaultImage = currentImage = null;
		animation = null;
		animating = false;
	}

	public final GridShape getPolygon() {
		return style;
	}

	public final Rect getBounds() {
		return style.getBounds();
	}

	/**
	 * The area children are laid out in: the bounds less the padding.
	 */
	protected final Rect getInnerBounds() {
		Rect bounds = getBounds();
		return new Rect(bounds.left + padding.left, bounds.top + padding.top,
				bounds.right - padding.right, bounds.bottom - padding.bottom);
	}

	public final int getWidth() {
		return getBounds().width();
	}

	public final int getHeight() {
		return getBounds().height();
	}

	public final void setPadding(Rect padding) {
		this.padding = new Rect(padding);
	}

	public void translate(float x, float y) {
		style.translate(x, y);
	}

	public final void setContainer(GridContainer container) {
		this.container = container;
	}

	public final void setIndex(int index) {
		this.index = index;
		this.id = index;
	}

	public final int getIndex() {
		return index;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * A hidden node shows while it is selected (a cell's close button once the cell holds a shot).
	 */
	public final boolean isShown() {
		return visible || selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return selected;
	}

	/**
	 * Pressed nodes show their second image.
	 */
	protected final boolean isUsingDefault() {
		return pressed;
	}

	public final void setHighlighted(boolean highlighted) {
		this.filled = highlighted;
	}

	public final void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public void setColor(int color) {
		setBackgroundColor(color);
	}

	public void setBackgroundColor(int color) {
		setColor(color);
	}

	/**
	 * The border colour; a cell's close button has a red one.
	 */
	public final int getColor() {
		return shape.getBoarderColor();
	}

	public void setBorder(int width, int color) {
		setBorderStyle(width, color);
	}

	public void setBorderStyle(int width, int color) {
		shape.setBoarderWidth(width);
		shape.setBoarderColor(color);
	}

	public final void setBorderColor(int color) {
		shape.setBoarderColor(color);
		setBorderStyle((int) shape.getBoarderWidth(), color);
	}

	public abstract TextureRegion getImage();

	public abstract void setImages(TextureRegion image, TextureRegion second);

	public void setImage(TextureRegion image) {
		setTexture(image);
	}

	public void setTexture(TextureRegion texture) {
		setImage(texture);
	}

	public final TextureRegion getTexture() {
		return getImage();
	}

	public final void setTextures(TextureRegion image, TextureRegion second) {
		setImages(image, second);
	}

	public final void startAnimation(Animation animation) {
		this.animation = animation;
		this.animating = true;
		invalidateTarget();
	}

	public void invalidateTarget() {
	}

	public final void refresh() {
		invalidateTarget();
		info.notifyChanged();
	}

	/**
	 * Where an image goes in this node: FIT_XY covers the node with the image's aspect kept,
	 * CENTER puts it at its own size in the middle.
	 */
	protected GridShape computeBounds(TextureRegion image, GridScaleType scaleType, boolean keepRatio) {
		Rect bounds = getBounds();
		float width = image.width;
		float height = image.height;
		if (scaleType == GridScaleType.FIT_XY) {
			float scale = keepRatio ? Math.max(bounds.width() / width, bounds.height() / height) : 1;
			width = keepRatio ? width * scale : bounds.width();
			height = keepRatio ? height * scale : bounds.height();
		}
		float left = bounds.exactCenterX() - width / 2;
		float top = bounds.exactCenterY() - height / 2;
		GridShape result = new GridShape();
		result.addPoint(left, top);
		result.addPoint(left + width, top);
		result.addPoint(left + width, top + height);
		result.addPoint(left, top + height);
		return result;
	}

	/**
	 * Puts the outline src, given from the node's corner, back over the node into dst.
	 */
	protected static void fitShape(GridNode<?> node, GridShape src, GridShape dst, boolean keepRatio) {
		Rect bounds = node.getBounds();
		float[] points = src.getVertices();
		for (int i = 0; i < points.length; i += 2) {
			dst.addPoint(points[i] + bounds.left, points[i + 1] + bounds.top);
		}
	}

	protected static PointF getMidPoint(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return new PointF(event.getX(), event.getY());
		}
		return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	// ---------------------------------------------------------------- touch

	/**
	 * Called on the root with every touch; the node under the first finger gets the gestures, and
	 * a tap on it is its action.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (gesture == null) {
			gesture = new GestureController(info.getContext());
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchTarget = findNodeAt(event.getX(), event.getY());
			gesture.setListener(touchTarget);
		}
		if (gesture.onTouchEvent(event) && touchTarget != null) {
			touchTarget.performAction(event);
		}
		return true;
	}

	private GridNode<T> findNodeAt(float x, float y) {
		if (!isShown()) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			GridNode<T> hit = children.get(i).findNodeAt(x, y);
			if (hit != null) {
				return hit;
			}
		}
		return style.contains(x, y) ? this : null;
	}

	/**
	 * Acts as if the node was tapped.
	 */
	public final void performAction(MotionEvent event) {
		if (container != null) {
			container.onSelectionChanged(this, parent);
		}
	}

	@Override
	public void onTouchDown(MotionEvent event) {
		pressed = true;
		longPressed = false;
		pressTime = System.currentTimeMillis();
		info.notifyChanged();
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		pressed = false;
		onUp(event);
	}

	@Override
	public void onLongPress(MotionEvent event) {
		pressed = false;
		longPressed = true;
		onLongPress(event, true, (System.currentTimeMillis() - pressTime) / 1000f);
		if (container != null) {
			container.onNodeLongPress(this, event);
		}
	}

	@Override
	public void onScroll(MotionEvent startEvent, MotionEvent endEvent, boolean fromHandler, boolean fling) {
		pressed = false;
		onMove(startEvent, endEvent, pressed, longPressed);
	}

	@Override
	public void onScrollEnd(MotionEvent event, boolean fling) {
	}

	@Override
	public void onScale(MotionEvent focusEvent, boolean fromHandler, float factor) {
	}

	@Override
	public void onReset() {
		pressed = false;
		longPressed = false;
		onCancel(null);
	}

	public void onMove(MotionEvent downEvent, MotionEvent currentEvent, boolean pressed, boolean longPressed) {
	}

	public void onUp(MotionEvent currentEvent) {
	}

	public void onLongPress(MotionEvent currentEvent, boolean longPressed, float durationSec) {
	}

	public void onCancel(MotionEvent currentEvent) {
	}

	/**
	 * The press is over: the node shows its first image again.
	 */
	protected final void handleTouch(MotionEvent currentEvent) {
		info.notifyChanged();
	}
}
