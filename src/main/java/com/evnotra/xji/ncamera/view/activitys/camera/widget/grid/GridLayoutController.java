/*
 * Drives a photo-collage grid, tracking every cell of the inflated layout in itemStates and
 * selecting one empty cell at a time. The camera preview view is moved and scaled to cover the
 * selected cell. Tapping that selected empty cell asks the GridShooter for a shot. When the
 * shooter calls back onSizeChosen, the bitmap is cropped into a texture for that cell and
 * selection moves on to the next empty cell. Tapping a filled cell's red child clears that cell.
 * setView, setCaptureListener and setShootButton must all run before inflate, which uses provider,
 * shutter and shootButton.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.view.CameraPreviewView;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.GridShooter;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.ShotListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.ShootButton;
import com.evnotra.xji.ncamera.view.common.widget.ToastFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.BaseGridView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.BitmapTexture;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.GridCell;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GestureViewFactory;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拼图模式的Controller.
 */
public final class GridLayoutController extends BaseGridView<CameraGridView> implements ShotListener {

    /**
     * Gesture factory handed to the base view; getFactory gives it a back-reference to this
     * controller first.
     */
    private CameraGridBuilder model = new CameraGridBuilder();
    CameraPreviewView previewContainer = null;
    /**
     * Per-cell state keyed by GridNode.hashCode(), filled by inflate; every lookup here expects
     * each child of controller to have an entry.
     */
    HashMap<Integer, GridItemState> itemStates = new HashMap<Integer, GridItemState>();

    /**
     * Camera icon textures that setItemSelected applies to unselected empty cells.
     */
    private TextureRegion normalImage = null;
    private TextureRegion pressImage = null;

    GridShooter shutter = null;
    /**
     * Reused by onSizeChosen to draw each scaled shot into a fresh overlay bitmap.
     */
    Canvas canvas = new Canvas();

    ShootButton shootButton = null;
    private ShotListener callback = null;

    public GridLayoutController(CameraPreviewView previewContainer) {
        super();
        this.previewContainer = previewContainer;
    }

    @Override
    protected GestureViewFactory<GridCell> getFactory() {
        model.setHost(this);
        return model;
    }

    /**
     * Must precede inflate: provider is used for posting and rendering, and info supplies the grid
     * size used when clamping overlays.
     */
    public void setView(final CameraGridView gLview) {
        provider = gLview;
        info = provider.getGridInfo();
    }

    @Override
    public void inflate(final int resId) {
        super.inflate(resId);

        normalImage = GridTextures.get("R.raw.camera_grid.camera_normal");
        pressImage = GridTextures.get("R.raw.camera_grid.camera_press");

        List<XmlElement> elements = rootView.getElements();

        // The n-th GView element is paired with the n-th child node, and other elements do not
        // advance index. Each GView's enabled flag becomes that cell's initial selected state.
        ArrayList<GridNode> children = controller.getChildren();
        if (children != null) {
            int index = 0;
            for (XmlElement element : elements) {
                if (element instanceof GView) {
                    GView gView = (GView) element;
                    GridNode childItem = children.get(index);
                    itemStates.put(Integer.valueOf(childItem.hashCode()),
                            new GridItemState(GridLayoutController.this, childItem, index, gView.getIsEnabled()));
                    index++;
                }
            }
        }

        // shutter must already have been set through setCaptureListener.
        shutter.attachGrid(rootView, info);
        shutter.setCallback(this);

        GridNode item = (GridNode) controller.getChildren().get(0);
        // Places the preview over the first cell; the move itself happens later on the UI thread.
        alignPreview(item.getIndex());

        // Progress 0 marks an unfinished grid; onSizeChosen raises it to 100 once every cell is
        // filled.
        shootButton.setProgress(0);
    }

    /**
     * Must be called before inflate, which attaches the grid to this shooter and registers this
     * controller as its callback.
     */
    public void setCaptureListener(final GridShooter shutter) {
        this.shutter = shutter;
    }

    public void setShootButton(ShootButton button) {
        shootButton = button;
        shootButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checked ends true only when a controller exists and every one of its children is
                // loaded.
                boolean checked = controller != null;
                if (controller != null) {
                    ArrayList<GridNode> children = controller.getChildren();
                    for (GridNode child : children) {
                        GridItemState state = itemStates.get(Integer.valueOf(child.hashCode()));
                        if (!state.loaded) {
                            checked = false;
                            break;
                        }
                    }
                }

                // While the grid is incomplete, the node of the first selected cell runs its
                // action; if no cell is selected, nothing happens.
                if (!checked) {
                    GridItemState focused = null;
                    if (controller != null) {
                        ArrayList<GridNode> children = controller.getChildren();
                        for (GridNode child : children) {
                            GridItemState state = itemStates.get(Integer.valueOf(child.hashCode()));
                            if (state.selected) {
                                focused = state;
                                break;
                            }
                        }
                    }

                    if (focused != null) {
                        focused.item.performAction(null);
                    }
                } else {
                    // Once the grid is complete, the output path is built from the default-path
                    // setting and its parent directories are created off the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            SettingsManager sManager = SettingsManager.getInstance(provider.getContext());

                            String prefix = CameraHelper2.createOutputFilePath(false,
                                    sManager.getCameraSettings().isUseDefaultPath());
                            shutter.createParentDirs(prefix);
                        }
                    }).start();
                }
            }
        });
    }

    public void setCallback(ShotListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSelectionChanged(final GridNode selected, final GridNode controller) {

        // While a shot is in progress, a selection change only triggers a redraw.
        if (shutter.isShooting2()) {
            provider.requestRender();
        } else {
            provider.queueEvent(new Runnable() {

                @Override
                public void run() {
                    selected.getColor();

                    // Checked again because shooting may start between queueing this task and
                    // running it.
                    if (shutter.isShooting2()) {
                        provider.requestRender();
                        return;
                    }

                    // A matching controller means a grid cell was tapped; otherwise the controller
                    // argument is a cell and selected is one of its child controls.
                    if (GridLayoutController.this.controller == controller) {
                        GridItemState state = itemStates.get(Integer.valueOf(selected.hashCode()));
                        // A tap on an unselected empty cell moves the selection there, and a tap
                        // on a loaded cell changes nothing. A tap on the already selected empty
                        // cell requests a shot for it, but only if the camera is idle.
                        if (!state.selected || state.loaded) {
                            if (!state.loaded) {
                                releaseController();
                                setItemSelected(selected, true);
                                alignPreview(selected.getIndex());
                            }
                        } else {
                            // 请求为之拍照
                            if (shutter != null && !CameraManager.getInstance().isBusy()
                                    && !shutter.isShooting2()) {
                                shutter.requestShoot(selected.getIndex());
                            }
                        }
                    } else {
                        // A red child of a filled cell deletes its photo: the overlay texture is
                        // released, the cell is marked empty and reselected, and the button
                        // progress is reset.
                        if (selected.getColor() == Color.RED) {
                            // 触发删除
                            GridItemState target = itemStates.get(Integer.valueOf(controller
                                    .hashCode()));
                            selected.setSelected(false);
                            target.overlay.release();
                            target.loaded = false;
                            releaseController();
                            setItemSelected(controller, true);
                            alignPreview(target.index);

                            shootButton.setProgress(0);
                        }
                    }

                    provider.requestRender();
                }
            });
        }
    }

    /**
     * Deselects every empty cell; filled cells keep their overlay texture. Callers then select the
     * one cell they want.
     */
    void releaseController() {
        final ArrayList<GridNode> children = this.controller.getChildren();
        for (GridNode item : children) {
            GridItemState state = itemStates.get(Integer.valueOf(item.hashCode()));
            if (!state.loaded) {
                setItemSelected(item, false);
            }
        }
    }

    /**
     * A selected cell is made transparent with no textures. An unselected cell gets the fixed
     * color and the normal/pressed camera icons. The state flag is updated to match.
     */
    private void setItemSelected(GridNode item, boolean selected) {
        GridItemState state = itemStates.get(Integer.valueOf(item.hashCode()));

        if (selected) {
            item.setColor(Color.TRANSPARENT);
            item.setTextures(null, null);
        } else {
            item.setColor(-15000543);
            item.setTextures(normalImage, pressImage);
        }

        state.selected = selected;
    }

    // Selects the first unloaded item after the given index, wrapping around to the start.
    private void selectNextItem(int index) {
        ArrayList<GridNode> children = controller.getChildren();
        for (int i = index + 1; i < children.size(); i++) {
            GridNode item = children.get(i);
            GridItemState state = itemStates.get(Integer.valueOf(item.hashCode()));
            if (!state.loaded) {
                releaseController();
                setItemSelected(item, true);
                alignPreview(state.index);
                return;
            }
        }
        // The second pass covers the cells before index, so index itself is never revisited.
        // Example with 4 cells and index 2: cell 3 is checked, then 0 and 1. If all are loaded,
        // nothing is selected.
        for (int i = 0; i < index; i++) {
            GridNode item = children.get(i);
            GridItemState state = itemStates.get(Integer.valueOf(item.hashCode()));
            if (!state.loaded) {
                releaseController();
                setItemSelected(item, true);
                alignPreview(state.index);
                return;
            }
        }
    }

    /**
     * Marks the first red child of node as selected; onSelectionChanged treats a red child as the
     * delete control.
     */
    private static void activeControllerItem(GridNode node) {
        ArrayList<GridNode> children = node.getChildren();
        for (GridNode child : children) {
            if (child.getColor() == Color.RED) {
                child.setSelected(true);
                break;
            }
        }
    }

    /**
     * Runs on the UI thread through post and resizes previewContainer so the camera preview covers
     * the cell at index. It returns early if the cell has no size or no preview size is known yet.
     */
    void alignPreview(final int index) {
        provider.post(new Runnable() {

            @Override
            public void run() {
                if (controller == null) {
                    return;
                }
                ArrayList<GridNode> children = controller.getChildren();
                GridNode node = children.get(index);
                Rect src = node.getBounds();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewContainer
                        .getLayoutParams();

                int left, top;
                int[] location = new int[2];

                if (src == null || src.width() == 0 || src.height() == 0) {
                    return;
                }

                Camera.Size lastUsedPreviewSize = CameraManager.getInstance().getPreviewSize();
                if (lastUsedPreviewSize == null) {
                    return;
                }

                float srcWidth = previewContainer.getWidth();
                float srcHeight = previewContainer.getHeight();

                CameraDevice device = null;
                // For one device model below API level 14, the preview is paused while its layout
                // params change and resumed afterwards.
                if (Build.MODEL.contains("SHW-M250") && android.os.Build.VERSION.SDK_INT < 14) {
                    device = CameraManager.getInstance();
                }

                if (device != null) {
                    device.pausePreview();
                }

                // Width and height are taken swapped from the camera preview size.
                float dstWidth = lastUsedPreviewSize.height;
                float dstHeight = lastUsedPreviewSize.width;

                // The larger ratio makes the preview cover the whole cell. Example: a 400x400 cell
                // and a 640x480 preview give dst 480x640 and scale max(0.833, 0.625) = 0.833, so
                // the preview is 400x533 with its top 66 px above the cell.
                float scale = Math.max((float) src.width() / dstWidth, (float) src.height()
                        / dstHeight);
                params.width = (int) (dstWidth * scale);
                params.height = (int) (dstHeight * scale);

                provider.getLocationOnScreen(location);
                // The margins centre the preview on the cell, offset by the grid view's position
                // on screen.
                left = params.leftMargin = location[0] - (params.width - src.width()) / 2
                        + src.left;
                top = params.topMargin = location[1] - (params.height - src.height()) / 2
                        + src.top;

                // Clamped so the preview does not start left of or above zero, or run past the
                // grid view's right or bottom edge.
                if (left < 0) {
                    left = params.leftMargin = 0;
                }
                if (top < 0) {
                    top = params.topMargin = 0;
                }

                if (left + params.width > provider.getWidth()) {
                    params.leftMargin = provider.getWidth() - params.width;
                }

                if (top + params.height > provider.getHeight()) {
                    params.topMargin = provider.getHeight() - params.height;
                }

                previewContainer.setLayoutParams(params);
                if (device != null) {
                    device.resumePreview();
                }
            }
        });
    }

    @Override
    public void onSizeChosen(int width, final int index) {
        // Queued on the provider's event queue; turns the shooter's current bitmap into the
        // texture for the cell at index.
        provider.queueEvent(new Runnable() {

            @Override
            public void run() {
                ArrayList<GridNode> children = controller.getChildren();
                GridNode node = children.get(index);
                GridItemState state = itemStates.get(Integer.valueOf(node
                        .hashCode()));

                Bitmap src = shutter.getCurrentBitmap();
                if (shutter == null || src == null) {
                    return;
                }

                Rect dst = node.getBounds();

                // Each cell side is rounded up to a power of two, stopping at 2048: a 300 px side
                // gives 512, and a 3000 px side gives 2048.
                int dstWidth = 1;
                while (dstWidth < dst.width()) {
                    if (dstWidth < 2048) {
                        dstWidth = dstWidth << 1;
                    } else {
                        break;
                    }
                }

                int dstHeight = 1;
                while (dstHeight < dst.height()) {
                    if (dstHeight < 2048) {
                        dstHeight = dstHeight << 1;
                    } else {
                        break;
                    }
                }

                Rect real = new Rect(0, 0, dstWidth, dstHeight);

                int left;
                int top;

                // The larger ratio makes the shot cover the cell. Example: a 960x1280 bitmap in a
                // 300x500 cell uses max(500/1280, 300/960) = 0.39, giving 375x500 drawn at left
                // -37.
                float scale = Math.max((float) dst.height() / (float) src.getHeight(),
                        (float) dst.width() / (float) src.getWidth());

                Bitmap scaled = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale),
                        (int) (scale * src.getHeight()), true);

                Bitmap overlay = Bitmap.createBitmap(real.width(), real.height(),
                        Bitmap.Config.ARGB_8888);

                left = (dst.width() - scaled.getWidth()) / 2;
                top = (dst.height() - scaled.getHeight()) / 2;

                // Offsets are clamped so the scaled image, placed at the cell's position, stays
                // within the grid width and height taken from info.
                if (left < -dst.left) {
                    left = -dst.left;
                }

                if (top < -dst.top) {
                    top = -dst.top;
                }

                if (left + dst.left + scaled.getWidth() > info.getWidth()) {
                    left = info.getWidth() - scaled.getWidth() - dst.left;
                }

                if (top + dst.top + scaled.getHeight() > info.getHeight()) {
                    top = info.getHeight() - scaled.getHeight() - dst.top;
                }

                canvas.setBitmap(overlay);
                canvas.drawBitmap(scaled, left, top, null);

                // The scaled copy is recycled once drawn, since overlay now holds the pixels.
                if (scaled != null) {
                    scaled.recycle();
                }

                // The region is built with the cell's width and height over the larger
                // power-of-two overlay bitmap.
                state.overlay = new TextureRegion(new BitmapTexture(info, overlay), 0, dst
                        .width(), dst.height());
                // Marking the cell loaded makes releaseController and selectNextItem skip it.
                state.loaded = true;
                state.selected = false;

                node.setColor(-15000543);
                node.setTexture(state.overlay);

                // -----------------------------------设置下一个
                activeControllerItem(node);
                selectNextItem(state.index);

                // -----------------------------------设置结束

                provider.requestRender();

                // -----------------------------------判断是否已加载完
                boolean checked = controller != null;
                // Once every cell is loaded, the UI thread shows the ToastFactory toast 95dp above
                // the bottom and sets the shoot button to 100.
                if (controller != null) {
                    children = controller.getChildren();
                    for (GridNode child : children) {
                        state = itemStates.get(Integer.valueOf(child.hashCode()));
                        if (!state.loaded) {
                            checked = false;
                            break;
                        }
                    }
                }

                if (checked) {
                    provider.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast toast = ToastFactory.makeToast(provider.getContext());
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                                    AppUtils.dipToPx(provider.getResources(), 95.0F));
                            toast.show();

                            shootButton.setProgress(100);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onImageReady(String path, byte[] data) {
        // Forwards to the listener given to setCallback.
        callback.onImageReady(path, data);
    }

    @Override
    public void onShotSaved(int targetHeight, String savedPath, String title, int orientation,
            Location location, long date) {
        // Forwarded only when a listener has been set.
        if (callback != null) {
            callback.onShotSaved(targetHeight, savedPath, title, orientation, location, date);
        }
    }
}
