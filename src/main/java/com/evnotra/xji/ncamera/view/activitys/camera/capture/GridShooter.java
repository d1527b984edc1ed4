/*
 * Fills the cells of a grid layout with one photo each, then renders the whole grid into a single
 * JPEG. attachGrid builds the cell tree and a TextureLoader from a layout description.
 * requestShoot sets the orientation and target cell and triggers a shot, directly for the front
 * camera and through autofocus otherwise. onPictureTaken scales and rotates the photo to its
 * cell's size and stores it as that cell's texture. createParentDirs renders the grid into one
 * bitmap, saves it and releases everything through releaseGrid, so attachGrid must run again
 * before the next grid.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.media.ExifWriter;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.PolygonView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.TextureLoader;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.BitmapTexture;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;

import java.util.Iterator;

public final class GridShooter extends PhotoCapture {
    private GridNode<CanvasTarget> gridCells;
    private TextureLoader gridSizer;
    private GridViewInfo gridSource;
    private Bitmap cachedBitmap;
    private int pictureIndex;
    /**
     * Autofocus completion handler; any message it receives starts the shot after 10 ms.
     */
    final Handler handler2;

    public GridShooter(Context mContext) {
        super(mContext);
        this.handler2 = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                GridShooter.this.scheduleShoot(10L);
            }
        };
    }

    public final synchronized void attachGrid(GRootView _GRootView, GridViewInfo<CanvasTarget> gridSource) {
        GridLayoutBuilder builder = new GridLayoutBuilder();
        // The previous grid and its textures are released before the new ones are built.
        this.releaseGrid();

        this.gridCells = builder.create(_GRootView, gridSource);
        this.gridSizer = new TextureLoader(gridSource);
        this.gridSizer.setMainPolygon(this.gridCells.getPolygon());
        this.gridSource = gridSource;
    }

    @Override
    protected final boolean initShoot(CameraDevice camera, String savePath, boolean isTMode) {
        return true;
    }

    @Override
    protected final boolean prepareShoot(CameraDevice camera) {
        return true;
    }

    /**
     * Empty because all picture handling happens in the onPictureTaken override below.
     */
    @Override
    public final void processPicture(byte[] data, Camera camera) {
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        byte[] photoData = data;
        GridNode<CanvasTarget> cell = null;
        // The target cell is matched by its own index, not its list position; if no cell matches,
        // the picture is ignored.
        int index = this.pictureIndex;
        if (this.gridCells != null) {
            Iterator<GridNode<CanvasTarget>> iterator = this.gridCells.getChildren().iterator();

            while (iterator.hasNext()) {
                GridNode<CanvasTarget> child = iterator.next();
                if (child.getIndex() == index) {
                    cell = child;
                    break;
                }
            }
        }
        if (cell != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first decode only reads the image dimensions, from which the cell size and the
            // sample size below are computed.
            BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
            Rect size = this.gridSizer.calculateScaledSize(cell.getPolygon(), options, this.orientation);
            options.inJustDecodeBounds = false;
            // Subsampling during decode keeps the bitmap near the cell size instead of full camera
            // resolution.
            options.inSampleSize = TextureLoader.calculateSampleSize(options, size.width(), size.height());
            options.inScaled = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = null;

            try {
                Bitmap original = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
                // At 0 or 180 the photo is scaled straight to the cell size; at 90 or 270 it is
                // scaled to the swapped size, so the rotation brings it back.
                boolean transposed = this.orientation == 0 || this.orientation == 180;
                Matrix matrix = new Matrix();
                matrix.reset();
                if (transposed) {
                    matrix.setScale(((float) size.width()) / ((float) original.getWidth()), ((float) size.height()) / ((float) original.getHeight()), 0.0F, 0.0F);
                    matrix.postTranslate((float) (-size.width() / 2), (float) (-size.height() / 2));
                } else {
                    matrix.setScale(((float) size.height()) / ((float) original.getWidth()), ((float) size.width()) / ((float) original.getHeight()), 0.0F, 0.0F);
                    matrix.postTranslate((float) (-size.height() / 2), (float) (-size.width() / 2));
                }

                // Example for a 300x400 cell at 90 degrees: the photo is scaled to 400x300,
                // centred on the origin, rotated to 300x400, optionally mirrored, then moved by
                // (150, 200) to fill the cell exactly.
                matrix.postRotate((float) this.orientation, 0.0F, 0.0F);
                if (this.camera.isFrontCamera() && this.mirror) {
                    matrix.postScale(-1.0F, 1.0F);
                }

                matrix.postTranslate((float) (size.width() / 2), (float) (size.height() / 2));
                bitmap = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                canvas.drawBitmap(original, matrix, paint);
                original.recycle();
            } catch (Error e) {
                // Any Error while decoding or drawing is rethrown as OutOfMemoryError, so its
                // original type and message are lost.
                throw new OutOfMemoryError();
            }

            if (bitmap != null) {
                // The cell's old texture is dropped before the new one
                // is added, so a retake replaces the cell image instead of stacking on it.
                this.gridSizer.removeTexture(cell.getTexture());
                cell.setTexture(this.gridSizer.addBitmapTexture(cell.getPolygon(), bitmap));
            }

            if (this.callback != null) {
                // Reports the number of cells and the index of the cell just filled.
                this.callback.onSizeChosen(this.gridCells.getChildren().size(), this.pictureIndex);
            }

            super.onPictureTaken(data, camera);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    GridShooter.this.shooting = false;
                }
            }, 50L);
        }

    }

    public final synchronized boolean requestShoot(int shotIndex) {
        boolean result = false;
        // A new shot is refused while autofocus runs or a shot is in progress; false is returned
        // and nothing changes.
        if (!this.camera.isAutoFocusing() && !this.isShooting2()) {
            if (this.camera.isFrontCamera()) {
                // For the front camera, the orientation is read with rotation set to 90, then
                // rotation is set back to 0; the back camera always uses 90.
                this.camera.setRotation(90);
                this.orientation = this.camera.getOrientation();
                this.camera.setRotation(0);
                if (Build.MODEL.contains("SHW-M380")) {
                    this.orientation = (this.orientation + 270) % 360;
                }
            } else {
                this.orientation = 90;
                this.camera.setRotation(0);
            }

            if (this.camera.isFrontCamera()) {
                this.scheduleShoot(10L);
            } else if (!this.camera.autoFocus(this.handler2, 0)) {
                return result;
            }

            this.pictureIndex = shotIndex;
            this.shooting = true;
            this.lastShootTime = System.currentTimeMillis();
            result = true;
        }

        return result;
    }

    public final void createParentDirs(String filePath) {
        final String _filePath;
        // Output goes to savePath when one is set, otherwise to the given path.
        _filePath = this.savePath != null ? this.savePath : filePath;

        Location location = this.camera.getLocation();
        callback.onImageReady(_filePath, null);
        Rect bounds = this.gridCells.getBounds();
        int rw = bounds.width();
        int rh = bounds.height();
        // Candidate output widths, tried from largest to smallest; each height follows the grid's
        // aspect ratio.
        final int[] ratios = new int[]{1024, 960, 800, 720, 640, 600, 480};
        Rect dest = new Rect();
        long byteCount = 0L;
        long available = ImageUtils.getAvailableMemory(this.gridSource.getContext());
        // Memory budget in pixels: 80% of available memory at 4 bytes per ARGB pixel. With
        // 104,857,600 bytes available that is 20,971,520 pixels.
        long maxsize = (long) ((double) available * 0.8D / 4.0D);

        // pick the largest preset width whose ARGB bitmap fits in the memory budget
        for (int tw : ratios) {
            // For a 1000x1500 grid, 1024 gives 1024x1536 = 1,572,864 pixels, which fits a
            // 20,971,520 budget, so the output is 1024x1536.
            int th = (int) ((double) tw * rh / rw);
            if (tw * th <= maxsize) {
                byteCount = tw * th * 4;
                dest.right = tw;
                dest.bottom = th;
                break;
            }
        }

        // When no preset fits, the grid size is scaled by the square root of budget over grid
        // area: a 200,000-pixel budget and a 1000x1500 grid give a ratio of about 0.365 and a
        // 365x547 bitmap.
        if (byteCount == 0L) {
            double ratio = Math.sqrt((double) (int) ((long) ((double) available * 0.8D) / 4L) / (rh * rw));
            dest.right = (int) ((double) rw * ratio);
            dest.bottom = (int) (ratio * rh);
        }

        Bitmap bitmap = Bitmap.createBitmap(dest.width(), dest.height(), Bitmap.Config.ARGB_8888);
        // Linear scale from grid coordinates to the output bitmap; 1024x1536 over 1000x1500 gives
        // about 1.024.
        float scale = (float) Math.sqrt((float) (dest.width() * dest.height()) / (bounds.width() * bounds.height()));
        ((PolygonView) this.gridCells).isVisibleIn(new CanvasTarget(bitmap, scale));
        ImageUtils.saveJpegToFile(_filePath, bitmap);
        bitmap.recycle();
        ExifWriter.setLocationInfo(_filePath, location, true);
        // Orientation 0 is reported because the cell photos were already rotated when they were
        // taken.
        this.notifyResult(1, _filePath, "image/jpeg", 0, location, System.currentTimeMillis());
        // Releasing the grid and clearing savePath ends this grid; attachGrid must be called again
        // for another.
        this.releaseGrid();
        this.savePath = null;
    }

    @Override
    public final void cancelShoot() {
        super.cancelShoot();
        // Cancelling also frees the grid and its textures, so a cancelled grid cannot be resumed.
        this.releaseGrid();
        this.shooting = false;
    }

    /**
     * Each resource is checked and nulled on its own, so repeated calls do nothing for resources
     * already released.
     */
    private synchronized void releaseGrid() {
        if (this.gridCells != null) {
            this.gridCells.release();
            this.gridCells = null;
        }

        if (this.gridSizer != null) {
            this.gridSizer.clearTextures();
            this.gridSizer = null;
        }

        if (this.cachedBitmap != null) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }

    }

    public final Bitmap getCurrentBitmap() {
        // Looks up the cell by list position pictureIndex and returns its texture's bitmap, or
        // null if the cell has no texture yet.
        GridNode gridCell = (GridNode) this.gridCells.getChildren().get(this.pictureIndex);
        TextureRegion textureRegion = gridCell.getTexture();
        return textureRegion == null ? null : ((BitmapTexture) textureRegion.target).getBitmap();
    }
}
