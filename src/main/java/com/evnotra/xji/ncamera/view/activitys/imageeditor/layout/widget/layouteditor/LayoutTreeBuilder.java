/*
 * Turns a parsed layout description into the node tree the grid view edits. create builds a root
 * PolygonView covering the view minus its padding. It then adds one PolygonView cell per GView
 * element and places change-image buttons from each cell's GButton elements inside that cell.
 * editor must be set before create runs, since every cell and button takes it as container;
 * LayoutEditorController sets it in getFactory.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import android.graphics.Rect;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GestureViewFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridContainer;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridScaleType;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.PolygonView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.VibratingPolygonView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GButton;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

import java.util.List;

/**
 * 排版视图编辑视图的树形结构构造器
 */
public final class LayoutTreeBuilder implements GestureViewFactory<CanvasTarget> {

	public GridContainer editor;

	@Override
	public final GridNode<CanvasTarget> create(GRootView root,GridViewInfo<CanvasTarget> info) {
		// A null root yields no tree.
		if (root != null) {
			Rect rect = info.getPadding();
            // The root spans the view inset by the padding: width 1000 with 10 left and 20 right
            // padding gives left 10 and right 980.
            PolygonView rootView = new PolygonView(info, new Rect(
                    rect.left, rect.top, info.getWidth() - rect.right,
                    info.getHeight() - rect.bottom));
			rootView.setup();
			rootView.setBackgroundColor(root.getBackgroundColor());
			rootView.setPadding(root.getPadding());
			rootView.setBorder((int) root.getBoarderWidth(),root.getBoarderColor());
			List<XmlElement> views = root.getElements();
			// index counts GView elements only, so other element types leave no gaps in cell
			// indices.
			int index = 0;
			for (XmlElement view : views) {
				if (view instanceof GView) {
					GView my = (GView) view;
					PolygonView pv = new PolygonView(info, rootView, my);
					pv.setAnchor(GridScaleType.FIT_XY);
					// 0xCC000000 is mostly opaque black, alpha 0xCC.
					pv.setBackgroundColor(0xCC000000);
					pv.setContainer(editor);
					pv.setIndex(index);
					addChangeButton(info, pv, my);
					rootView.addChild(pv);
					index++;
				}
			}
			return rootView;
		}
		return null;
	}

	private void addChangeButton(GridViewInfo<CanvasTarget> info,
			GridNode<CanvasTarget> container, GView v) {

		List<XmlElement> elements = v.getElements();
		for (XmlElement ele : elements) {
			if (ele instanceof GButton) {
				GButton btn = (GButton) ele;
				String type = btn.getType();
				if ("change".equals(type)) {
					// If the button texture is missing, return ends the scan, so any later buttons
					// of this cell are skipped as well.
					TextureRegion c = GridAssetsForEdit.get("R.raw.camera_grid.btn_chage");
					if (c == null) {
						return;
					}
					// The outline is a rectangle the size of the texture, starting at 0, 0; the
					// button's gravity is passed along for its placement in the cell.
					GridShape s = new GridShape();
					s.addPoint(0, 0);
					s.addPoint(c.width, 0);
					s.addPoint(c.width, c.height);
					s.addPoint(0, c.height);
					VibratingPolygonView pv = new VibratingPolygonView(info, container, s, btn.getGravity());
					// id of the "change image" button
					pv.setId(-65535);
					pv.setImage(c);
					pv.setContainer(editor);
					// Buttons are added even when hidden, with the XML's visibility flag applied.
					pv.setVisible(btn.getVisible());
					container.addChild(pv);
				}
			}
		}

	}
}
