/*
 * Checks two things about grid layouts. XmlLoader returns null for XML that is not well formed. A
 * raw layout built into a node tree over a 300 by 400 view gives two triangular cells. The cells
 * are split by the diagonal and inset by 4 dp of padding, and each cell's first child sits at a
 * corner chosen by its gravity. The view's size reaches the builder through the GridViewInfo that
 * is passed to LayoutTreeBuilder.create.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.GridAssetsForEdit;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.LayoutTreeBuilder;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlLoader;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The grid layouts as XmlLoader reads them and the node tree lays them out. */
@RunWith(RobolectricTestRunner.class)
public class GridLayoutTest {

    @Test
    public void malformedLayoutGivesNoElement() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The GPolygon element is never closed, so the text is not well formed and no partial tree
        // is returned.
        assertNull(XmlLoader.deserialize(resources, "<GRootView><GView><GPolygon></GView></GRootView>"));
    }

    @Test
    public void cellsFillTheAreaLessPaddingAndButtonsSitByGravity() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Laying the view out gives it the 300 by 400 area that the tree is fitted into.
        view.layout(0, 0, 300, 400);
        GridViewInfo<CanvasTarget> info = new GridViewInfo<CanvasTarget>();
        info.setView(view);
        // The edit assets are loaded just before the tree is built and released right after, so
        // create runs between load2 and dispose2.
        GridAssetsForEdit.load2(info);
        GRootView layout = (GRootView) XmlLoader.deserialize(view.getResources(), R.raw.layout_editer_view_2_3);
        GridNode<CanvasTarget> root = new LayoutTreeBuilder().create(layout, info);
        GridAssetsForEdit.dispose2();

        // The padding is 4 dp in pixels. At a density of 1 it is 4, so the inset area is (4, 4,
        // 296, 396).
        int pad = AppUtils.dipToPx(view.getResources(), 4);
        GridNode<CanvasTarget> upper = root.getChildren().get(0);
        GridNode<CanvasTarget> lower = root.getChildren().get(1);
        // two triangles split by the diagonal
        assertTrue(upper.getPolygon().contains(pad + 20, pad + 20));
        assertFalse(upper.getPolygon().contains(300 - pad - 20, 400 - pad - 20));
        assertTrue(lower.getPolygon().contains(300 - pad - 20, 400 - pad - 20));
        // A triangle over the whole inset area still has the full inset rectangle as its bounding
        // box.
        assertEquals(new Rect(pad, pad, 300 - pad, 400 - pad), upper.getBounds());
        // the change buttons: left|top of the first cell, right|bottom of the second
        Rect first = upper.getChildren().get(0).getBounds();
        Rect second = lower.getChildren().get(0).getBounds();
        assertEquals(pad, first.left);
        assertEquals(pad, first.top);
        assertEquals(300 - pad, second.right);
        assertEquals(400 - pad, second.bottom);
    }
}
