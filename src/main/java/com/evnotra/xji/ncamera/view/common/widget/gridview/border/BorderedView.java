/*
 * Draws a grid node as stacked layers: an optional solid background, an image fill, each child
 * node, then the border outline on top. The border takes the shape's vertices and the boarder
 * colour and width at construction, and setBorderStyle can change them later. setImages stores an
 * image and a fallback and recomputes the fill vertices through computeBounds with the current
 * scale type. drawContent switches the fill texture between the two only when the chosen one
 * differs from the last one drawn. Move, up and cancel events go to handleTouch after the base
 * class has handled them.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.border;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridScaleType;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.Fill;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.GridCell;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.Paint2;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

public final class BorderedView extends GridNode<GridCell> {

    /**
     * computeBounds accepts only CENTER and FIT_XY, so setting any other type while an image is
     * set throws.
     */
    private GridScaleType scaleType = GridScaleType.CENTER;

    /**
     * Stays null until setBackgroundColor is called, and drawContent skips the background layer
     * while it is null.
     */
    private Fill backgroundPaint = null;

    /**
     * Its vertices and texture come from setImages and setScaleType, and it is drawn on every
     * frame.
     */
    private Fill fillPaint = new Fill();

    private Paint2 borderPaint = new Paint2();

    @Override
    public final void draw(RenderTarget target) {
    	// The target must be a GridCell, or the cast throws ClassCastException.
    	drawContent((GridCell) target);
    }

    /**
     * 构造.
     *
     * @param info GridViewInfo中的info
     * @param gridPos GridNode区域
     */
    public BorderedView(GridViewInfo info, Rect gridPos) {
    	super(info, gridPos);
    	// initBorder reads shape and boarder, so it can only run after super() has returned.
    	initBorder();
    }

    /**
     * 构造.
     *
     * @param info GridViewInfo中的info
     * @param parent 父节点
     * @param gridShape 当前grid区域
     */
    public BorderedView(GridViewInfo info,
    		GridNode parent, GridShape gridShape,
    		int index) {
    	super(info, parent, gridShape, index);
    	initBorder();
    }
    
    public BorderedView(GridViewInfo info,
    		GridNode parent, GView view) {
    	super(info, parent, view);
    	initBorder();
    	
    	// Unlike the other constructors, this one also creates backgroundPaint from the parsed
    	// view's colour.
    	setBackgroundColor(view.getBackgroundColor());
    }
    
    private void initBorder() {
    	
    	borderPaint.setVertices(shape.getVertices());
    	borderPaint.setColor(boarder.getBoarderColor());
    	borderPaint.setWidth(boarder.getBoarderWidth());
    	
    }

    @Override
    public final void draw() {

    	// Draws into the texture held by info instead of into a caller-supplied target.
    	drawContent(info.getTexture());
    }

    private void drawContent(GridCell parent) {
    	// While initialized is false, nothing is drawn, children included.
    	if (!initialized) {
    		return;
    	}
    	// The default image wins when isUsingDefault() is true and it is set, and otherwise image
    	// is used. When neither applies, the texture from the previous frame stays. The reference
    	// comparison keeps the texture from being reset on every frame.
    	if (isUsingDefault() && defaultImage != null) {
    		if (currentImage != defaultImage) {
    			currentImage = defaultImage;
    			fillPaint.setTexture(currentImage);
        	}
    	} else if (image != null) {
    		if (currentImage != image) {
    			currentImage = image;
    			fillPaint.setTexture(currentImage);
        	}
		}
    	
    	if (backgroundPaint != null) {
    		backgroundPaint.draw(parent);
    	}
    	fillPaint.draw(parent);
    	
    	
    	// Each child draws through its own no-argument draw(), not into parent.
    	for (GridNode<GridCell> child : children) {
    		child.draw();
    	}
    	
    	// Drawn last, so the outline covers the edges of the fill and of the children.
    	borderPaint.draw(parent);
    }

    /**
     * 设置背景色.
     *
     * @param backgroundColor 背景色
     */
    @Override
    public final void setBackgroundColor(int backgroundColor) {
    	// Created on the first call with the shape's vertices at that moment, and later calls only
    	// change the colour.
    	if (backgroundPaint == null) {
    		backgroundPaint = new Fill();
    		backgroundPaint.setVertices(shape.getVertices());
    	}
    	
    	backgroundPaint.setColor(backgroundColor);
    }

    @Override
    public final void setBorderStyle(int width, int color) {
    	borderPaint.setWidth((float) width);
    	borderPaint.setColor(color);
    }
    
    @Override
    public final void setImage(final TextureRegion image) {
    	// Passing null as the fallback clears any earlier default image.
    	setImages(image, null);

    }
    
    @Override
    public final void setImages(final TextureRegion image, 
    		TextureRegion defaultImage) {
		this.image = image;
    	this.defaultImage = defaultImage;
    	
    	// A null image clears the fill, but defaultImage is still stored, so drawContent can show
    	// it when isUsingDefault() is true.
    	if (image == null) {
    		fillPaint.clear();
    		fillPaint.setTexture((TextureRegion) null);
    	} else {
    		final GridShape trianglesReMapCoors =
    				computeBounds(this.image, scaleType, false);
    		fillPaint.setVertices(trianglesReMapCoors.getVertices());
    		fillPaint.setTexture(this.image);
    	}
    }
    
    @Override
    public final TextureRegion getImage() {
    	return image;
    }

    @Override
    protected final GridShape computeBounds(TextureRegion image,
    		GridScaleType scaleType, boolean keepRatio) {
    	if (scaleType != GridScaleType.CENTER
    			&& scaleType != GridScaleType.FIT_XY) {
    		throw new RuntimeException("a usable scale type is FIT_CENTER and FIT_XY");
    	}
        GridShape origShape = new GridShape();
        GridShape res = new GridShape();
        int width = image.width;
        int height = image.height;        
        final Rect gridPos = getBounds();
        // If the image is smaller than the node in either dimension, the base class computes the
        // bounds. For example, a 200x400 image in 300x300 bounds fails on width. Otherwise the
        // shape is fitted as it is, and scaleType plays no part.
        if (width < gridPos.width() || height < gridPos.height()) {
        	res =  super.computeBounds(image, scaleType, keepRatio);
        	
        	return res;
        }
        
        float[] triangles = shape.getVertices();
        Rect imagePos = shape.getBounds();

        // Vertices are x,y pairs. They are
        // shifted to the shape's bounds origin, e.g. (110, 60) with bounds left 100 and top 50
        // becomes (10, 10).
        for (int i = 0; i < triangles.length; i+=2) {
        	origShape.addPoint((triangles[i + 0] - imagePos.left) * 1f,
            		(triangles[i + 1] - imagePos.top) * 1f);
        }

        fitShape(this, origShape, res, true);

    	return res;
    }
    
    public final void setScaleType(GridScaleType scaleType) {
    	this.scaleType = scaleType;
    	// With no image set, the new type only takes effect at the next setImages.
    	if (image != null) {
    		final GridShape trianglesReMapCoors =
    				computeBounds(this.image, this.scaleType, false);
    		fillPaint.setVertices(trianglesReMapCoors.getVertices());
    	}
    }
    
    @Override
	public final void onMove(MotionEvent downGridEvent, MotionEvent currentGridEvent,
			boolean pressed, boolean longPressed) {
		super.onMove(downGridEvent, currentGridEvent, pressed, longPressed);
		// Moves while pressed stop at the base class, and only unpressed moves reach handleTouch.
		if (pressed) {
			return;
		}
		handleTouch(currentGridEvent);
	}

	@Override
	public final void onUp(MotionEvent currentGridEvent) {
		super.onUp(currentGridEvent);
		
		handleTouch(currentGridEvent);
	}

	@Override
	public final void onLongPress(MotionEvent currentGridEvent,
			boolean longPressed, float durationSec) {
		// Long presses are not passed on to handleTouch.
		super.onLongPress(currentGridEvent, longPressed, durationSec);

	}

	@Override
	public final void onCancel(MotionEvent currentGridEvent) {
		super.onCancel(currentGridEvent);
		
		handleTouch(currentGridEvent);
	}
    
}
