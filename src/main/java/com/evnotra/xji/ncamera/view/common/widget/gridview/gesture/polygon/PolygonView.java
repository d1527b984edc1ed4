/*
 * Draws one grid node as a polygon on an Android Canvas and lets the user pan and pinch the image
 * inside it. The style's vertices feed a clip path and three painters: a background fill, the
 * image drawn through a movable matrix, and a border. Children are drawn after this node, and each
 * one is cast to PolygonView. While a gesture runs, the scroll and scale callbacks move the image
 * matrix directly. When the gesture ends, the matrix values are read back and constrainImage
 * clamps the zoom, makes the image cover the node and starts a short slide back into place.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridScaleType;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.StrokeShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.TextureShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

public class PolygonView extends GridNode {
    /**
     * Fit mode passed to computeBounds whenever the image vertices are recomputed for the current
     * texture.
     */
    private GridScaleType anchor = GridScaleType.CENTER;
    /**
     * Pinch focus point, fixed at the first scale event of a gesture so the zoom keeps one centre;
     * cleared when the pinch ends.
     */
    private PointF lastTouch = null;
    /**
     * Paints the node's background color inside the polygon and is also the shape that carries the
     * shadow.
     */
    private TextureShape baseMatrix = new TextureShape();
    private StrokeShape borderPainter = new StrokeShape();
    private Path clipPath = new Path();
    /**
     * Holds the texture and the pan and zoom matrix the user changes; its vertices come from
     * computeBounds, not from the polygon.
     */
    private TextureShape imageMatrix = new TextureShape();
    /**
     * Reused on every frame to receive the running animation's matrix, so no object is allocated
     * per draw.
     */
    private Transformation transformation = new Transformation();

    @Override
    public final void draw(RenderTarget renderTarget) {
        // Callers must pass a CanvasTarget; any other RenderTarget fails the cast.
        drawTarget((CanvasTarget) renderTarget);
    }

    public PolygonView(GridViewInfo<CanvasTarget> info, Rect viewBounds) {
        super(info, viewBounds);
        initMatrices();
    }

    public PolygonView(GridViewInfo<CanvasTarget> info, GridNode<CanvasTarget> parent, GridShape shape, int initType) {
        super(info, parent, shape, initType);
        initMatrices();
    }

    public PolygonView(GridViewInfo<CanvasTarget> info, GridNode<CanvasTarget> parent, GView view) {
        super(info, parent, view);
        initMatrices();
        setColor(view.getBackgroundColor());
    }

    /**
     * Field initializers run only after the superclass constructor returns, so the null checks
     * skip this setup if it is reached before then. It copies the style's vertices into all three
     * painters and the clip path, and takes the border width and color from the shape.
     */
    private void initMatrices() {
        if (this.baseMatrix != null && this.imageMatrix != null && this.style != null) {
            this.baseMatrix.setVertices(this.style.getVertices());
            this.imageMatrix.setVertices(this.style.getVertices());
            setVertices(this.style.getVertices());
            this.borderPainter.setVertices(this.style.getVertices());
            this.borderPainter.setColor(this.shape.getBoarderColor());
            this.borderPainter.setStrokeWidth(this.shape.getBoarderWidth());
        }
    }

    /**
     * Vertices are packed as x0,y0,x1,y1 and so on, and at least two points are needed. With 8
     * floats, size is 4: moveTo(v0,v1), then the loop reads index 2, 4 and 6 as lineTo pairs, and
     * close joins the last point back to the first.
     */
    private void setVertices(float[] vertices) {
        if (vertices.length % 2 != 0) {
            throw new IllegalArgumentException("vertex length is odd (vertex length = " + vertices.length + ")");
        } else if (vertices.length <= 2) {
            throw new IllegalArgumentException("vertex length is small (vertex length = " + vertices.length + ")");
        } else {
            int size = vertices.length / 2;
            int index = 2;
            this.clipPath.reset();
            this.clipPath.moveTo(vertices[0], vertices[1]);
            for (int i = 1; i < size; i++) {
                Path path = this.clipPath;
                int nextIndex = index + 1;
                float x = vertices[index];
                index = nextIndex + 1;
                path.lineTo(x, vertices[nextIndex]);
            }
            this.clipPath.close();
        }
    }

    @Override
    public final void animate() {
        drawWithAnimation((CanvasTarget) this.info.getTexture(), System.currentTimeMillis());
    }

    private synchronized void drawTarget(CanvasTarget target) {
        drawWithAnimation(target, System.currentTimeMillis());
    }

    /**
     * Synchronized together with translate, so the painters and clip path cannot move in the
     * middle of a frame.
     */
    private synchronized void drawWithAnimation(CanvasTarget target, long currentTime) {
        if (this.visible) {
            Canvas canvas = target.canvas;
            TextureRegion texture = null;
            // The highlight texture wins only while the node is selected and one is set. Otherwise
            // the plain texture is used, or null, which draws no image.
            if (isSelected() && this.highlightTexture != null) {
                texture = this.highlightTexture;
            } else if (this.texture != null) {
                texture = this.texture;
            }
            // Textures are handed to imageMatrix only when the choice changes, so selecting and
            // deselecting swaps images without a reset.
            if (this.currentTexture != texture) {
                this.currentTexture = texture;
                this.imageMatrix.setTexture(texture);
            }
            canvas.save();
            // The shadow pass runs before clipping so the shadow can fall outside the polygon; a
            // radius of 0 then turns the paint's shadow off for the later draws.
            if (this.shadow) {
                target.paint.setShadowLayer(10.0f, 5.0f, 5.0f, -12303292);
                this.baseMatrix.draw(target);
                target.paint.setShadowLayer(0.0f, 5.0f, 5.0f, -12303292);
            }
            canvas.clipPath(this.clipPath);
            this.baseMatrix.draw(target);
            canvas = target.canvas;
            // The animation moves only the image: it is set up once against this node's size and
            // its parent's size. notifyChanged asks for another frame while getTransformation
            // reports the animation still running, and animating turns false on the first frame
            // after it ends.
            boolean isAnimating = this.animation != null && this.animating;
            if (isAnimating) {
                canvas.save();
                Animation animation = this.animation;
                if (!animation.isInitialized()) {
                    animation.initialize(getWidth(), getHeight(), this.parent.getWidth(), this.parent.getHeight());
                }
                boolean transformed = animation.getTransformation(currentTime, this.transformation);
                if (transformed) {
                    this.info.notifyChanged();
                }
                this.animating = transformed;
                canvas.concat(this.transformation.getMatrix());
            }
            this.imageMatrix.draw(target);
            // The restore comes before the border is drawn, so the border stays fixed while the
            // image slides.
            if (isAnimating) {
                canvas.restore();
            }
            this.borderPainter.draw(target);
            // The filled overlay is painted over the whole polygon with a fixed color, on top of
            // the image and the border.
            if (this.filled) {
                Paint paint = target.paint;
                paint.setColor(-1285134746);
                paint.setStyle(Paint.Style.FILL);
                target.canvas.drawPath(this.clipPath, paint);
            }
            canvas.restore();
            // Children are drawn after the outer restore, so this node's clip does not apply to
            // them; they share the same timestamp so their animations stay in step.
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                ((PolygonView) ((GridNode) this.children.get(i))).drawWithAnimation(target, currentTime);
            }
        }
    }

    /**
     * Draws this node and then its children without any animation step. It returns false when this
     * node is hidden or when any descendant returns false, and stops at the first such child.
     */
    public boolean isVisibleIn(CanvasTarget target) {
        if (this.visible) {
            target.canvas.save();
            target.canvas.clipPath(this.clipPath);
            this.baseMatrix.draw(target);
            this.imageMatrix.draw(target);
            this.borderPainter.draw(target);
            target.canvas.restore();
            for (Object child : this.children) {
                if (!((PolygonView) child).isVisibleIn(target)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateTarget() {
        super.invalidateTarget();
        this.info.notifyChanged();
    }

    @Override
    public final TextureRegion getImage() {
        // Returns the plain texture even while the highlight texture is the one on screen.
        return this.texture;
    }

    @Override
    public final void setTexture(TextureRegion texture) {
        setImages(texture, null);
    }

    @Override
    public final void setImages(TextureRegion texture, TextureRegion highlightTexture) {
        this.texture = texture;
        this.highlightTexture = highlightTexture;
        if (texture == null) {
            this.imageMatrix.reset();
            this.imageMatrix.setTexture((TextureRegion) null);
            return;
        }
        updateImageTarget();
    }

    private void updateImageTarget() {
        if (this.texture != null) {
            this.imageMatrix.setVertices(computeBounds(this.texture, this.anchor, true).getVertices());
            this.imageMatrix.setTexture(this.texture);
        }
    }

    /**
     * Only the image vertices are refitted; the texture itself and the pan and zoom matrix are
     * left as they are.
     */
    public final void setAnchor(GridScaleType anchor) {
        this.anchor = anchor;
        if (this.texture != null) {
            this.imageMatrix.setVertices(computeBounds(this.texture, this.anchor, true).getVertices());
        }
    }

    @Override
    public final void setColor(int color) {
        this.baseMatrix.setColor(color);
    }

    @Override
    public final void setBorder(int width, int color) {
        this.shape.setBoarderWidth(width);
        this.shape.setBoarderColor(color);
        this.borderPainter.setStrokeWidth((float) width);
        this.borderPainter.setColor(color);
    }

    @Override
    public final synchronized void translate(float x, float y) {
        super.translate(x, y);
        this.baseMatrix.translate(x, y);
        this.imageMatrix.translate(x, y);
        this.borderPainter.translate(x, y);
        setVertices(this.style.getVertices());
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            ((GridNode) this.children.get(i)).translate(x, y);
        }
    }

    @Override
    protected final void updateLayout() {
        super.updateLayout();
        initMatrices();
        updateImageTarget();
    }

    @Override
    public void onReset() {
        super.onReset();
        this.imageMatrix.readMatrixValues();
        constrainImage();
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        super.onTouchUp(event);
    }

    @Override
    public void onScroll(MotionEvent startEvent, MotionEvent endEvent, boolean fromHandler, boolean isScrollType) {
        super.onScroll(startEvent, endEvent, fromHandler, isScrollType);
        if (this.imageMatrix != null && this.enabled) {
            if (fromHandler) {
                this.imageMatrix.postTranslate(endEvent.getX() - startEvent.getX(), endEvent.getY() - startEvent.getY());
                return;
            }
            this.imageMatrix.readMatrixValues();
            constrainImage();
        }
    }

    @Override
    public void onScale(MotionEvent focusEvent, boolean fromHandler, float factor) {
        if (this.imageMatrix != null && this.enabled) {
            if (fromHandler) {
                if (this.lastTouch == null) {
                    this.lastTouch = getMidPoint(focusEvent);
                }
                float[] values = new float[9];
                this.imageMatrix.getMatrix().getValues(values);
                if (!((values[0] >= 2.5f || values[4] >= 2.5f) && factor > 1.0f)) {
                    this.imageMatrix.scale(factor, this.lastTouch.x, this.lastTouch.y);
                }
            } else {
                this.imageMatrix.readMatrixValues();
                constrainImage();
                this.lastTouch = null;
            }
            super.onScale(focusEvent, fromHandler, factor);
        }
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
    }

    // Limits the zoom, makes the image cover the view bounds and animates it back into place when it was moved out.
    private void constrainImage() {
        // Matrix value slots 0 and 4 hold the x and y scale, and slots 2 and 5 hold the x and y
        // translation. The work is done on a copy and written back at the end in one step.
        float[] values = this.imageMatrix.getMatrixValues().clone();
        TextureRegion image = this.imageMatrix.getTexture();
        if (image != null) {
            this.pendingAnimation = null;
            Rect viewBounds = getBounds();
            int viewWidth = viewBounds.width();
            int viewHeight = viewBounds.height();
            int textureWidth = image.width;
            int textureHeight = image.height;
            // If either axis is above 2.5, both axes are set to 2.5, which also makes the scale
            // uniform again.
            if (values[0] > 2.5f || values[4] > 2.5f) {
                values[0] = 2.5f;
                values[4] = 2.5f;
            }
            float dx = 0.0f;
            float dy = 0.0f;
            int matrixWidth = (int) (((float) image.width) * values[0]);
            int matrixHeight = (int) (((float) image.height) * values[4]);
            // The scale grows by the larger shortfall ratio so both sides cover the view. For
            // example, a 400x300 image in a 600x600 view gives xScale 1.5 and yScale 2, so the
            // scale becomes 2 and the image 800x600. The x scale is the base for both axes.
            if (matrixWidth < viewWidth || matrixHeight < viewHeight) {
                float xScale = ((float) viewWidth) / ((float) matrixWidth);
                float yScale = ((float) viewHeight) / ((float) matrixHeight);
                float scale;
                if (xScale > yScale) {
                    scale = values[0] * xScale;
                } else {
                    scale = yScale * values[0];
                }
                values[4] = scale;
                values[0] = scale;
                matrixWidth = (int) (((float) image.width) * values[0]);
                matrixHeight = (int) (((float) image.height) * values[4]);
            }
            RectF matrixRect = new RectF(0.0f, 0.0f, (float) matrixWidth, (float) matrixHeight);
            RectF textureRect = this.imageMatrix.getBounds();
            Rect bounds = getBounds();
            boolean action = false;
            // If the right edge ends inside the view, the image is moved so its right edge meets
            // the view's right edge; otherwise, if the left edge lies inside, the left edges are
            // aligned. For example, with width 800, translation -300 and a view from 0 to 600, the
            // right edge sits at 500, so dx is -100 and the translation becomes -200. The vertical
            // check works the same way.
            if (values[2] + matrixRect.width() + textureRect.left < ((float) bounds.right)) {
                action = true;
                dx = values[2] + matrixRect.width() + textureRect.left - ((float) bounds.right);
                values[2] = ((float) bounds.right) - matrixRect.width() - textureRect.left;
            } else if (values[2] + textureRect.left > ((float) bounds.left)) {
                action = true;
                dx = values[2] + textureRect.left - ((float) bounds.left);
                values[2] = ((float) bounds.left) - textureRect.left;
            }
            if (values[5] + matrixRect.height() + textureRect.top < ((float) bounds.bottom)) {
                action = true;
                dy = values[5] + matrixRect.height() + textureRect.top - ((float) bounds.bottom);
                values[5] = ((float) bounds.bottom) - matrixRect.height() - textureRect.top;
            } else if (values[5] + textureRect.top > ((float) bounds.top)) {
                action = true;
                dy = values[5] + textureRect.top - ((float) bounds.top);
                values[5] = ((float) bounds.top) - textureRect.top;
            }
            // A slide is created only when some edge was moved and no animation is running. It
            // starts at the old offset dx, dy and ends at the new position over 300 ms.
            if (!(this.pendingAnimation != null || !action || this.animating)) {
                this.pendingAnimation = new TranslateAnimation(dx, 0.0f, dy, 0.0f);
                this.pendingAnimation.setDuration(300);
            }
            this.imageMatrix.setMatrixValues(values);
            if (this.pendingAnimation != null) {
                this.animation = this.pendingAnimation;
                invalidateTarget();
            }
        }
    }
}
