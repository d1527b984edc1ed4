/*
 * A View that draws a static preview of a grid layout. loadLayout parses an XML layout resource
 * into a root PolygonView sized from measuredWidth and measuredHeight, with one child polygon per
 * GView element, and onDraw renders that tree. initWhenMeasured defers loading until the
 * menu_item_combine_image view has been measured, copies its size, builds the tree and then sets
 * border colours by selection state. Border width and padding taken from the XML are divided by
 * densityDivisor.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.PolygonView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlLoader;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;

public class LayoutItemView extends View {
    /**
     * Copied from the menu view in onPreDraw; loadLayout uses them as the right and bottom extent
     * of the root rectangle, so they must be set before it runs.
     */
    int measuredWidth;
    int measuredHeight;
    private boolean selected;
    private ArrayList<GridNode<CanvasTarget>> childNodes;
    private int borderWidth;
    private int borderColor;
    View menuView;
    private GRootView rootElement = null;
    private GridViewInfo<CanvasTarget> gridContainer;
    private GridNode<CanvasTarget> rootLayer;
    private int gridResourceId=-1;
    private CanvasTarget canvasWrapper=null;
    /**
     * Example: an XML border width of 6 becomes 3, and padding of 20 becomes 10.
     */
    private int densityDivisor=2;

    public LayoutItemView(Context context) {
        super(context);
    }

    public LayoutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Wraps the canvas passed to each draw. rootLayer must
        // already be built by loadLayout before the first draw.
        canvasWrapper=new CanvasTarget(canvas);
        rootLayer.draw(canvasWrapper);
    }

    public final void loadLayout(int resId) {
        // 创建GridViewInfo
        gridContainer = new GridViewInfo<CanvasTarget>();
        // 设置其View
        gridContainer.setView(this);
        gridContainer.setTexture(new CanvasTarget(null));
        Assert.assertNotNull(gridContainer);
        // Any resource whose root element is not a GRootView fails the assertions below with an
        // AssertionFailedError.
        XmlElement element = XmlLoader.deserialize(gridContainer.getContext().getResources(), resId);
        Assert.assertNotNull(element);
        Assert.assertTrue(element instanceof GRootView);
        rootElement = (GRootView) element;
        // 开始创建grid
        if (this.rootElement != null) {
            borderWidth = (int) (this.rootElement.getBoarderWidth()/densityDivisor);
            // 释放根节点
            if (this.rootLayer != null) {
                this.rootLayer.release();
                this.rootLayer = null;
            }
            // 创建根节点，并设置值
            GRootView rootElement = this.rootElement;
            GridViewInfo<CanvasTarget> gridViewInfo = gridContainer;
            PolygonView rootLayer = null;
            if (rootElement != null) {
                Rect padding = gridViewInfo.getPadding();
                // The root spans the measured size minus the info's padding; example: measured
                // 200x300 with padding 10 on every side gives Rect(10, 10, 190, 290).
                rootLayer = new PolygonView(gridViewInfo,new Rect(padding.left,padding.top,
                        measuredWidth-padding.right,measuredHeight-padding.bottom));
                rootLayer.setup();
                rootLayer.setBackgroundColor(rootElement.getBackgroundColor());
                Rect margin = rootElement.getPadding();
                rootLayer.setPadding(new Rect(margin.left/densityDivisor, margin.top/densityDivisor,
                        margin.right/densityDivisor,margin.bottom/densityDivisor));
                rootLayer.setBorder(borderWidth, 0xCC000000);

                // Counts only GView children, so indices run from 0 in XML order and skip any
                // other element types.
                int col = 0;
                ArrayList<XmlElement> children = rootElement.getElements();
                for (XmlElement child : children) {
                    if (child instanceof GView) {
                        GView childElement = (GView) child;
                        PolygonView gvNode = new PolygonView(gridViewInfo, rootLayer, childElement);
                        gvNode.setBackgroundColor(0xCC000000);
                        // This border colour is replaced once updateChildColors runs.
                        gvNode.setBorder(borderWidth, borderColor);
                        gvNode.setIndex(col);
                        rootLayer.addChild(gvNode);
                        col++;
                    }
                }
            }
            this.rootLayer = rootLayer;
        }
    }

    @Override
    public void setSelected(boolean selected) {
         // Only the flag is stored; border colours change on the next updateChildColors call.
         this.selected=selected;
        super.setSelected(selected);
    }

    /**
     * The id is stored immediately, but the tree is built only on the first pre-draw pass, once
     * the menu view has a measured size.
     */
    public final void initWhenMeasured(final int layoutResId) {
        this.gridResourceId=layoutResId;
        menuView = findViewById(R.id.menu_item_combine_image);
        ViewTreeObserver observer = menuView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // 当布局调用,就会回调此方法.
                int measuredHeight = menuView.getMeasuredHeight();

                LayoutItemView.this.measuredWidth=menuView.getMeasuredWidth();
                LayoutItemView.this.measuredHeight=menuView.getMeasuredHeight();

                loadLayout(layoutResId);
                updateChildColors();
                ViewTreeObserver observer = menuView.getViewTreeObserver();
                // 如果不注销就会回调很多次.(所以要注销)
                observer.removeOnPreDrawListener(this);
                // Returning false cancels this draw pass; the next pass draws with the finished
                // tree.
                return false;
            }
        });
    }

    public final int getGridResourceId() {
        return gridResourceId;
    }

    /**
     * Green borders when selected, white otherwise, on the root and each child; the root border is
     * set inside the loop, so a layout with no children keeps its earlier root border.
     */
    public final void updateChildColors() {
            // The child list is kept so finalize can release the children.
            childNodes = rootLayer.getChildren();
            for (final GridNode<CanvasTarget> node : childNodes) {
                if (selected) {
                    rootLayer.setBorder(borderWidth, 0xFF00FF00);
                    node.setBorder(borderWidth, 0xFF00FF00);
                } else {
                    rootLayer.setBorder(borderWidth, 0xFFFFFFFF);
                    node.setBorder(borderWidth, 0xFFFFFFFF);
                }
            }
    }

    @Override
    protected void finalize() throws Throwable {
        if (rootLayer != null) {
            rootLayer.release();
            rootLayer = null;
        }
        if (childNodes != null) {
            Iterator<GridNode<CanvasTarget>> iter = childNodes.iterator();
            while (iter.hasNext()) {
                GridNode<CanvasTarget> node = iter.next();
                node.release();
            }
            childNodes.clear();
        }
        gridContainer = null;
        rootElement = null;
        super.finalize();
    }
}
