/*
 * Builds a tree of grid nodes from a parsed XML layout: one root view sized to the grid minus its
 * padding, one child node per GView element, and under each of those a close button for every
 * GButton of type close. create walks the root's elements, and addCloseButton walks each camera
 * element's own children. The container given to setHost is attached to every camera node and
 * close button, so it should be set before create runs.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

import android.graphics.Rect;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.border.BorderedView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GestureViewFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridContainer;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridScaleType;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.GridCell;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GButton;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

/**
 * 根据 XML 描述构建相机网格布局
 */
public final class CameraGridBuilder implements GestureViewFactory<GridCell>
{
    /**
     * Container handed to each created camera node and close button; it stays null until setHost
     * is called.
     */
    private GridContainer host;

    public final void setHost(final GridContainer host)
    {
        this.host = host;
    }

    @Override
    public final GridNode<GridCell> create(final GRootView xmlView, final GridViewInfo<GridCell> gridViewInfo)
    {
        if (xmlView != null)
        {
            final Rect padding = gridViewInfo.getPadding();
            // The root frame is the grid size inset by the padding; for a 1080 by 1920 grid with
            // padding 10 on every side it is Rect(10, 10, 1070, 1910).
            final Rect frame = new Rect(padding.left, padding.top, gridViewInfo.getWidth()
                - padding.right, gridViewInfo.getHeight() - padding.bottom);

            // 根节点
            final BorderedView rootNode = new BorderedView(gridViewInfo, frame);
            rootNode.setup();
            rootNode.setBackgroundColor(0xffffffff);
            // Padding from the XML root is applied on top of the gridViewInfo padding already used
            // for the frame.
            rootNode.setPadding(xmlView.getPadding());

            for (final XmlElement element : xmlView.getElements())
            {
                // Only GView elements become camera nodes; any other element type at this level is
                // skipped.
                if (element instanceof GView)
                {
                    final GView xmlCameraView = (GView) element;

                    // 相机
                    final BorderedView cameraNode = new BorderedView(gridViewInfo,
                        rootNode, xmlCameraView);
                    cameraNode.setContainer(host);
                    // Enabled cameras get a fully transparent background, while disabled ones get
                    // an opaque dark fill plus the normal and pressed placeholder textures below.
                    if (xmlCameraView.getIsEnabled())
                    {
                        cameraNode.setBackgroundColor(0x00000000);
                    }
                    else
                    {
                        cameraNode.setBackgroundColor(0xff1b1c21);
                    }

                    if (!xmlCameraView.getIsEnabled())
                    {
                        final TextureRegion normalRes = GridTextures
                            .get("R.raw.camera_grid.camera_normal");
                        final TextureRegion pressRes = GridTextures
                            .get("R.raw.camera_grid.camera_press");
                        cameraNode.setImages(normalRes, pressRes);
                    }

                    // 关闭按钮
                    addCloseButton(gridViewInfo, cameraNode, xmlCameraView);

                    rootNode.addChild(cameraNode);
                }
            }
            return rootNode;
        }
        else
        {
            // A null XML root yields no node at all, so callers must handle a null result.
            return null;
        }
    }

    private void addCloseButton(final GridViewInfo<GridCell> gridViewInfo, final GridNode<GridCell> cameraNode, final GView cameraElement)
    {
        for (final XmlElement element : cameraElement.getElements())
        {
            // Skips anything that is not a GButton or whose type is not exactly close; each
            // matching button adds its own child, so two close entries give two buttons.
            if (!(element instanceof GButton)) continue;

            final GButton button = (GButton) element;
            if (!"close".equals(button.getType())) continue;

            final TextureRegion closeNormalImage = GridTextures.get("R.raw.camera_grid.close_normal");
            // If the close texture cannot be found, the loop stops and no further buttons are
            // added for this camera.
            if (closeNormalImage == null) break;

            // The hit shape is a rectangle matching the texture's size, anchored at the origin; a
            // 48 by 48 texture gives corners (0,0), (48,0), (48,48) and (0,48), with placement
            // left to the button's gravity.
            GridShape defaultShape = new GridShape();
            defaultShape.addPoint(0, 0);
            defaultShape.addPoint(closeNormalImage.width, 0);
            defaultShape.addPoint(closeNormalImage.width, closeNormalImage.height);
            defaultShape.addPoint(0, closeNormalImage.height);

            BorderedView defaultButton = new BorderedView(gridViewInfo, cameraNode, defaultShape, button.getGravity());
            defaultButton.setBorderColor(0xffff0000);
            defaultButton.setScaleType(GridScaleType.FIT_XY);
            defaultButton.setImage(closeNormalImage);
            defaultButton.setContainer(host);
            // Visibility comes from the XML, so a hidden close button still exists in the tree.
            defaultButton.setVisible(button.getVisible());
            cameraNode.addChild(defaultButton);
        }
    }
}
