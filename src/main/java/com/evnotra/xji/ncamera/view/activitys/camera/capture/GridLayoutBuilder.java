/*
 * Turns a parsed GRootView layout into a PolygonView tree for grid drawing. A null root yields
 * null. Otherwise one parent view is built over the drawing area and styled from the root, and
 * each GView element becomes a child with FIT_XY anchoring, a translucent black background and a
 * running index.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.graphics.Rect;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GestureViewFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridScaleType;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.PolygonView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

public class GridLayoutBuilder implements GestureViewFactory<CanvasTarget> {

    private static final String TAG = GridLayoutBuilder.class.getSimpleName();

    @Override
    public final GridNode<CanvasTarget> create(GRootView root, GridViewInfo<CanvasTarget> gvi) {
        if (root != null) {
            Rect rootMargin = gvi.getPadding();
            // The root bound is the view size minus its padding, starting at 0,0; for example, a
            // 1080-wide view with 20 px left and right padding gives a bound 1040 wide.
            Rect rootBound = new Rect(0, 0, gvi.getWidth() - rootMargin.left - rootMargin.right,
                    gvi.getHeight() - rootMargin.top - rootMargin.bottom);

            PolygonView parent = new PolygonView(gvi, rootBound);

            parent.setup();
            parent.setBackgroundColor(root.getBackgroundColor());
            parent.setPadding(root.getPadding());
            // The border width is truncated to int.
            parent.setBorder((int) root.getBoarderWidth(), root.getBoarderColor());

            GView view;

            // index counts only GView elements, so elements of other types leave no gap in the
            // numbering.
            int index = 0;
            for (XmlElement xmlElement : root.getElements()) {
                if (xmlElement instanceof GView) {
                    view = (GView) xmlElement;
                    PolygonView child = new PolygonView(gvi, parent, view);
                    child.setAnchor(GridScaleType.FIT_XY);
                    child.setBackgroundColor(0xcc000000);
                    child.setIndex(index);

                    parent.addChild(child);
                    index++;
                }
            }

            return parent;
        }
        return null;
    }

}
