/*
 * Turns gallery image URIs or ready bitmaps into TextureRegions for grid shapes and keeps each
 * result so it can be released later. URI images are sized to a pixel budget drawn from available
 * memory and from the shape's density compared with the main polygon's density. They are decoded
 * with a sample size, then redrawn upright using the MediaStore orientation. setMainPolygon must
 * be called before addUriTexture, which throws without it. The memory limit is worked out on the
 * first add, or on first use by calculateScaledSize.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.BitmapTexture;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class TextureLoader {
    /**
     * Candidate short sides, tried from largest to smallest; the long side of each is taken as
     * 640/480 of it.
     */
    private static final int[] SCALE_SIZES = new int[]{1600, 1440, 1280, 1200, 1024, 960, 800, 720, 640, 600, 480};
    private static final String TAG = TextureLoader.class.getSimpleName();
    private ArrayList<TextureEntry> entries = new ArrayList();
    protected final Context context;
    /**
     * Set from the main polygon and used in calculateScaledSize to divide the memory budget among
     * shapes by their own density.
     */
    protected Double density = Double.valueOf(0.0d);
    private final GridViewInfo<CanvasTarget> container;
    /**
     * The largest texture size allowed. Both stay zero until calculateAvailableMemory has run.
     */
    protected int maxHeight;
    protected int maxWidth;
    private GridShape mainPolygon = null;

    public TextureLoader(GridViewInfo<CanvasTarget> container) {
        this.context = container.getContext();
        this.container = container;
    }

    public final void setMainPolygon(GridShape polygon) {
        this.mainPolygon = polygon;
        this.density = Double.valueOf(this.mainPolygon.getDensity());
    }

    /**
     * An entry is added even when decoding fails, in which case the method returns null. A
     * FileNotFoundException is logged and swallowed, while an OutOfMemoryError from decoding
     * reaches the caller.
     */
    public final TextureRegion addUriTexture(GridShape polygon, Uri imageUri) {
        if (this.entries.size() == 0) {
            calculateAvailableMemory();
        }
        Logger.debug(TAG, "addTextureInfo : " + imageUri);
        TextureEntry entry = new TextureEntry(this, polygon, imageUri);
        try {
            Bitmap bitmap = decodeScaledBitmap(entry.polygon, entry.uri);
            if (bitmap != null) {
                entry.texture = new TextureRegion(new BitmapTexture(this.container, bitmap), 0, bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, e.toString());
        }
        this.entries.add(entry);
        return entry.texture;
    }

    /**
     * The bitmap is wrapped as it is, with no scaling, rotation or memory check.
     */
    public final TextureRegion addBitmapTexture(GridShape polygon, Bitmap bitmap) {
        if (this.entries.size() == 0) {
            calculateAvailableMemory();
        }
        TextureEntry entry = new TextureEntry(this, polygon, null);
        entry.texture = new TextureRegion(new BitmapTexture(this.container, bitmap), 0, bitmap.getWidth(), bitmap.getHeight());
        this.entries.add(entry);
        return entry.texture;
    }

    /**
     * Only the first entry whose texture equals the argument is removed and released; if none
     * matches, nothing happens.
     */
    public final void removeTexture(TextureRegion texture) {
        int i = 0;
        int size = this.entries.size();
        while (i < size) {
            if (this.entries.get(i).texture != null && this.entries.get(i).texture.equals(texture)) {
                Logger.debug(TAG, "deleteTextureInfo");
                TextureEntry textureInfo = this.entries.remove(i);
                textureInfo.texture.release();
                textureInfo.texture = null;
                return;
            }
            i++;
        }
    }

    private Bitmap decodeScaledBitmap(GridShape polygon, Uri imageUri) throws FileNotFoundException {
        Bitmap decodedBitmap = null;
        boolean isLandscape = true;
        if (this.mainPolygon == null) {
            throw new RuntimeException("MainPolygon is null");
        }
        String imageFile = ImageUtils.queryFilePath(this.context.getContentResolver(), imageUri);
        BitmapFactory.Options opt = ImageUtils.readBitmapOptions(imageFile);
        int orientation = getOrientation(this.context, imageUri);
        // With no bitmap options the method returns null, and addUriTexture then stores an entry
        // without a texture.
        if (opt != null) {
            Rect destSize = calculateScaledSize(polygon, opt, orientation);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = calculateSampleSize(opt, destSize.width(), destSize.height());
            opt.inScaled = false;
            opt.inPurgeable = true;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                Bitmap origin = BitmapFactory.decodeFile(imageFile, opt);
                if (origin == null) {
                    throw new FileNotFoundException("file can't be open!");
                }
                // An orientation of 0 or 180 keeps the width and height as they are; any other
                // value swaps them.
                if (orientation != 0) {
                    if (orientation != 180) {
                        isLandscape = false;
                    }
                }
                // The decoded image is scaled to the target size (with the axes swapped when
                // rotated), centred on the origin, rotated there, then moved to the centre of the
                // target. For example, a 1000x750 image at 90 degrees with a 300x400 target is
                // scaled by 0.4 to 400x300, rotated to 300x400 and shifted by 150,200 so it fills
                // the bitmap.
                Matrix imageMatrix = new Matrix();
                imageMatrix.reset();
                if (isLandscape) {
                    imageMatrix.setScale(((float) destSize.width()) / ((float) origin.getWidth()), ((float) destSize.height()) / ((float) origin.getHeight()), 0.0f, 0.0f);
                    imageMatrix.postTranslate((float) (-(destSize.width() / 2)), (float) (-(destSize.height() / 2)));
                } else {
                    imageMatrix.setScale(((float) destSize.height()) / ((float) origin.getWidth()), ((float) destSize.width()) / ((float) origin.getHeight()), 0.0f, 0.0f);
                    imageMatrix.postTranslate((float) (-(destSize.height() / 2)), (float) (-(destSize.width() / 2)));
                }
                imageMatrix.postRotate((float) orientation, 0.0f, 0.0f);
                imageMatrix.postTranslate((float) (destSize.width() / 2), (float) (destSize.height() / 2));
                decodedBitmap = Bitmap.createBitmap(destSize.width(), destSize.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(decodedBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                canvas.drawBitmap(origin, imageMatrix, paint);
                origin.recycle();
                return decodedBitmap;
            } catch (Error e) {
                throw new OutOfMemoryError();
            }
        }
        return decodedBitmap;
    }

    /**
     * When the image is larger than requested, the shorter side's ratio is rounded. For example,
     * 4000x3000 against 400x300 gives round(3000/300), which is 10. The result is never below 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            inSampleSize = 1;
        } else if (width > height) {
            inSampleSize = Math.round(((float) height) / ((float) reqHeight));
        } else {
            inSampleSize = Math.round(((float) width) / ((float) reqWidth));
        }
        return inSampleSize > 0 ? inSampleSize : 1;
    }

    /**
     * The target pixel count is maxWidth times maxHeight times this shape's density divided by the
     * main density, and scale is the square root of that count over the image's pixel count,
     * capped at 1 so images are never enlarged. For example, a budget of 1,920,000 pixels with a
     * density ratio of 0.5 gives 960,000 pixels; for a 4000x3000 image that is a scale of about
     * 0.283, or 1131x848. At 90 or 270 degrees the result swaps width and height.
     */
    public final Rect calculateScaledSize(GridShape polygon, BitmapFactory.Options opt, int orientation) {
        if (this.maxWidth == 0 || this.maxHeight == 0) {
            Logger.debug(TAG, "getScaleImageSize()");
            calculateAvailableMemory();
        }
        double scale = Math.sqrt((this.maxWidth * this.maxHeight) / this.density.doubleValue());
        scale = Math.sqrt((scale * (((double) polygon.getDensity()) * scale)) / ((double) (opt.outWidth * opt.outHeight)));
        if (scale > 1.0d) {
            scale = 1.0d;
        }
        if (orientation == 90 || orientation == 270) {
            return new Rect(0, 0, (int) (scale * ((double) opt.outHeight)), (int) (((double) opt.outWidth) * scale));
        }
        return new Rect(0, 0, (int) (((double) opt.outWidth) * scale), (int) (((double) opt.outHeight) * scale));
    }

    /**
     * Returns 0 when the query returns no row; the cursor is closed in every case.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(context.getContentResolver(), photoUri, new String[]{"orientation"}, null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("orientation"));
            }
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // Picks the largest 3:4 texture size that fits into 40% of the available memory.
    private void calculateAvailableMemory() {
        int size;
        long bitmapSize = 0;
        int i = 0;
        long available = ImageUtils.getAvailableMemory(this.context);
        // The budget is 40% of available memory divided by 4 bytes per pixel. For example,
        // 50,000,000 bytes gives 5,000,000 pixels, and the first size, 1600 by 2133, fits at
        // 3,412,800 pixels.
        long textureSize = (long) ((((double) available) * 0.4d) / 4.0d);
        while (i < SCALE_SIZES.length) {
            size = SCALE_SIZES[i];
            int otherSize = (int) ((((double) size) * 640.0d) / 480.0d);
            if (((long) (size * otherSize)) <= textureSize) {
                bitmapSize = ((long) (size * otherSize)) * 4;
                this.maxWidth = size;
                this.maxHeight = otherSize;
                break;
            }
            i++;
        }
        // If even 480x640 does not fit, that size is scaled by the square root of the budget over
        // 307,200 pixels. For example, a budget of 76,800 pixels gives 0.5, so the limit becomes
        // 240x320.
        if (bitmapSize == 0) {
            double scale = Math.sqrt(((double) ((int) (((long) (((double) available) * 0.4d)) / 4))) / 307200.0d);
            this.maxWidth = (int) (480.0d * scale);
            this.maxHeight = (int) (640.0d * scale);
        }
        Logger.info(TAG, "calculateAvailableMemory width = " + this.maxWidth + ", height = " + this.maxHeight);
    }

    public final void clearTextures() {
        // Entries are removed from the end, so the indices of those not yet visited stay valid.
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            TextureEntry textureInfo = this.entries.remove(i);
            if (textureInfo.texture != null) {
                textureInfo.texture.release();
            }
            textureInfo.texture = null;
        }
    }
}
