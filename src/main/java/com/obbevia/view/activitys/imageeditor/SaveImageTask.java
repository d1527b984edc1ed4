/*
 * Renders the edited picture off the UI thread and writes it as a JPEG to the first path argument.
 * onPreExecute shows dialog 1; saveImage either skips writing, writes the edit bitmap directly, or
 * composes bitmap, stickers and frame onto a new canvas; onPostExecute dismisses the dialog, shows
 * any error, and sends the result to exactly one outcome on the editor. Drawing and writing of the
 * shared edit bitmap happen inside editor.lock. The task reads and writes many editor fields,
 * including filePath, saving, editState and editHistory.
 */
package com.obbevia.view.activitys.imageeditor;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.device.camera.media.MediaStoreHelper;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.PictureInfoVO;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter.FilterFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameBitmaps;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util.StickerUtils;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.MatrixTransform;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RectFitTransform;

import java.io.File;
import java.io.IOException;
import java.net.URI;

final class SaveImageTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Set only when the parent folder cannot be created; onPostExecute shows it as a toast.
     */
    String errorMessage;
    /**
     * Set to the requested path before any rendering, so the editor receives it even when the save
     * later fails; it stays null for an empty argument list.
     */
    String savedPath;
    final ImageEditorActivity editor;
    /**
     * One Paint is shared by the image, sticker and frame draws; anti-aliasing and filtering are
     * switched on before composition.
     */
    Paint paint = new Paint();

    SaveImageTask(ImageEditorActivity activity) {
        super();
        this.editor = activity;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return saveImage(args);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result counts as failure.
        boolean saveSuccess = result == null ? false : (boolean) result;

        editor.dismissDialog(1);

        Toast toast = null;
        if (!TextUtils.isEmpty(errorMessage)) {
            toast = Toast.makeText(editor.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.show();
        }

        // Runs before the saving flag is cleared and before any of the outcome callbacks below.
        editor.filePath = savedPath;

        new SkinFilterEventManager<>();
        editor.saving = false;

        // At most one of the three outcomes runs: the check dialog, a purchase check, or the plain
        // save result.
        if (SkinFilterEventManager.isEventActive(editor)) {
            if (SkinFilterEventManager.isValidEffectId(editor.editState.selectedIndex) && !DataManager.isReady() && SkinFilterEventManager.isPeriodNotShown(editor) == true && saveSuccess) {
                editor.showCheckDialog(saveSuccess);
                return;
            } else if (SkinFilterEventManager.isValidEffectId(editor.editState.selectedIndex) && DataManager.isReady()) {
                editor.checkPurchaseThen(saveSuccess);
                return;
            }
        }

        editor.onSaveResult(saveSuccess);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        editor.showDialog(1);
    }

    /**
     * Returns true when the file was written, or when the alternate view has no edits and nothing
     * needs to be written; only path[0] is used.
     */
    private Boolean saveImage(String... path) {
        boolean ret = false;

        if (path != null && path.length > 0) {
            RectF rect = new RectF();
            String pathName = path[0];
            File file = new File(pathName);

            RectF sourceRect = new RectF();
            Matrix sm = new Matrix();

            savedPath = pathName;

            if (!file.getParentFile().exists()) {
                try {
                    FileUtils.ensureParentDirectory(file.getAbsolutePath());
                } catch (IllegalStateException e) {
                    Logger.error(ImageEditorActivity.TAG, "Couldn't create parent folders." + e.getMessage());
                    errorMessage = editor.getResources().getString(R.string.filter_save_fail_create_folder);
                    return false;
                }
            }

            // The alternate view without edits counts as a success without touching the file.
            if (editor.alternateView && !editor.hasEdits()) {
                ret = true;
            } else if (editor.editHistory == null) {
                ret = false;
            } else {

                PictureInfoVO pictureInfoVO = new PictureInfoVO(editor.getApplicationContext(), editor.sourceUri);
                rect = editor.calculateTargetRect(pictureInfoVO);
                // An empty target rect from the picture info falls back to a copy of the editor's
                // sourceRect; if both are missing or empty the save fails.
                if (rect == null || rect.isEmpty()) {
                    rect = editor.sourceRect == null ? null : new RectF(editor.sourceRect);
                }

                if (rect == null || rect.isEmpty()) {
                    ret = false;
                } else {

                    // The decode width is rounded to the nearest pixel, so a width of 1999.6 gives
                    // (int) 2000.1, which is 2000.
                    Bitmap bitmap = pictureInfoVO.decodeBitmap(editor.getApplicationContext(), (int) (rect.width() + 0.5));

                    bitmap = editor.setEditBitmap(bitmap);
                    sourceRect.set(rect);
                    Matrix matrix = new Matrix();

                    // Builds matrix from the recorded transforms; rect-fit steps also reshape
                    // sourceRect, which is why sourceRect is copied from rect just before.
                    applyMatrixToRect(rect, sourceRect, matrix);

                    // Edits that need no composition are written straight from the edit bitmap,
                    // under the same lock used for drawing it.
                    if (editor.hasEdits() && !editor.needsComposition()) {
                        synchronized (editor.lock) {
                            writeImageWithGps(bitmap, pathName);
                        }
                        ret = true;
                    } else {

                        if (sourceRect.isEmpty()) {
                            ret = false;
                        } else {

                            // Clearing the filter preview is posted to the editor's handler rather
                            // than done here on the background thread.
                            editor.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (editor.editHistory instanceof FilterFragment) {
                                        editor.editHistory.clearPreview();
                                    }
                                }
                            });

                            try {

                                RectF bR = new RectF();
                                RectF dRect = new RectF();
                                // Maps sourceRect, shifts the matrix so the mapped bounds start at
                                // the origin, and maps again: bounds of (-50,-20,950,730) become
                                // (0,0,1000,750).
                                matrix.mapRect(bR, sourceRect);
                                matrix.postTranslate(-bR.left, -bR.top);
                                matrix.mapRect(bR, sourceRect);

                                double scaleM = 0.8;
                                Bitmap result = null;

                                // With a frame, the output takes the frame's bounds, shrunk to fit
                                // 80% of available memory; if the fit returns null, dRect stays
                                // empty, the zero-size createBitmap throws, and the catch returns
                                // false.
                                if (editor.editState.frameInfo != null && editor.editState.frameInfo.getFrameId() != 0) {
                                    RectF frameR = FrameBitmaps.loadFrameBounds(editor.getController(), editor.editState.frameInfo.getShape());

                                    frameR = ImageEditorActivity.fitRectToMemory(frameR, (long) (ImageUtils.getAvailableMemory(editor.getApplicationContext()) * scaleM));

                                    if (frameR != null) {
                                        dRect.set(frameR);
                                    }
                                    result = Bitmap.createBitmap((int) (dRect.width() + 0.5), (int) (dRect.height() + 0.5),
                                            Bitmap.Config.ARGB_8888);
                                } else {
                                    result = Bitmap.createBitmap((int) (bR.width() + 0.5), (int) (bR.height() + 0.5),
                                            Bitmap.Config.ARGB_8888);
                                    dRect.set(bR);
                                }

                                // Fits the image into the frame area at one scale and centres it:
                                // bR 1000x750 in dRect 800x800 gives sW 0.8 and sH about 1.067, so
                                // the scale is 0.8, the image becomes 800x600 and moves down by
                                // 100, and bR is remapped to (0,100,800,700).
                                if (editor.editState.frameInfo != null && editor.editState.frameInfo.getFrameId() != 0) {

                                    float sW, sH;
                                    sW = dRect.width() / bR.width();
                                    sH = dRect.height() / bR.height();

                                    float scale = Math.min(sW, sH);
                                    matrix.postScale(scale, scale);

                                    if (bR.width() * scale < dRect.width()) {
                                        matrix.postTranslate((dRect.width() - bR.width() * scale) / 2, 0);
                                    }
                                    if (bR.height() * scale < dRect.height()) {
                                        matrix.postTranslate(0, (dRect.height() - bR.height() * scale) / 2);
                                    }

                                    matrix.mapRect(bR, sourceRect);
                                }

                                Canvas canvas = new Canvas(result);
                                paint.setAntiAlias(true);
                                paint.setFilterBitmap(true);
                                canvas.drawColor(-15066592);

                                // The save here is matched by the restore after the stickers, so
                                // the stickers are drawn under the same clip to dRect intersected
                                // with bR.
                                synchronized (editor.lock) {
                                    canvas.save();
                                    canvas.clipRect(dRect);

                                    canvas.clipRect(bR, Region.Op.INTERSECT);
                                    canvas.drawBitmap(bitmap, matrix, paint);
                                }

                                Matrix stickerM = new Matrix();
                                // Maps sticker coordinates from editor.sourceRect space to the
                                // target rect, stretching each axis independently; the frame draw
                                // reuses this mapping.
                                stickerM.setRectToRect(editor.sourceRect, rect, Matrix.ScaleToFit.FILL);

                                drawStickers(canvas, matrix, stickerM);

                                canvas.restore();

                                if (editor.editState.frameInfo != null && editor.editState.frameInfo.getFrameId() != 0) {
                                    canvas.save();

                                    canvas.clipRect(dRect);

                                    FrameInfo frameInfo = editor.editState.frameInfo;

                                    // The frame's matrix is combined with the inverted matrix,
                                    // then stickerM, then the image matrix, the same chain the
                                    // stickers use; im stays identity when the frame has no
                                    // matrix.
                                    Matrix frameM = new Matrix(frameInfo.getMatrix());

                                    Matrix im = new Matrix();
                                    if (frameInfo.getMatrix() != null) {
                                        frameInfo.getInverseMatrix().invert(im);
                                    }
                                    frameM.postConcat(im);
                                    frameM.postConcat(stickerM);
                                    frameM.postConcat(matrix);

                                    Bitmap tmp = FrameBitmaps.loadFrameBitmap(editor.getController(), frameInfo.getShape());

                                    // A missing or recycled frame bitmap is skipped, so the
                                    // picture is still saved without the frame.
                                    if (tmp != null && !tmp.isRecycled()) {
                                        Logger.debug(ImageEditorActivity.TAG, "bitmap width : " + tmp.getWidth() + ", bitmap height" + tmp.getHeight());
                                        canvas.drawBitmap(tmp, frameM, paint);
                                    }

                                    canvas.restore();
                                }

                                writeImageWithGps(result, pathName);
                                // Recycled only after the write succeeds; an exception before this
                                // point leaves it to the catch path.
                                result.recycle();

                                ret = true;

                            } catch (Exception x) {
                                // Any failure during composition re-prepares the filter fragment's
                                // source bitmap before the save is reported as failed.
                                if (editor.editHistory instanceof FilterFragment) {
                                    FilterFragment p = (FilterFragment) editor.editHistory;
                                    p.prepareSourceBitmap();
                                }
                                x.printStackTrace();
                                ret = false;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Replays SourceFragment.operations in order onto matrix. A rect-fit step first resets dRect
     * from oRect and applies to dRect; every other step applies to oRect. Nothing happens if any
     * argument or the operation list is null, or if oRect is empty.
     */
    private static void applyMatrixToRect(RectF oRect, RectF dRect, Matrix matrix) {
        if (oRect != null && !oRect.isEmpty() && dRect != null && matrix != null && SourceFragment.operations != null) {
            for (MatrixTransform v : SourceFragment.operations) {
                if (v instanceof RectFitTransform) {
                    if (oRect != null && !oRect.isEmpty()) {
                        dRect.set(oRect);
                        v.apply(matrix, dRect);
                    }
                } else {
                    v.apply(matrix, oRect);
                }
            }
        }
    }

    /**
     * Draws each sticker from editState in list order. A sticker is first placed with its item
     * centred on (x, y), for example a 200x100 item at (500,300) starts at (400,250), then rotated
     * and scaled around that same point. Its own matrix is inverted, then followed by sm and dm,
     * so the sticker lands in output pixels.
     */
    private void drawStickers(Canvas canvas, Matrix dm, Matrix sm) {
        if (editor.editState.stickers != null && canvas != null) {
            if (dm == null) {
                dm = new Matrix();
            }
            for (StampInfo o : editor.editState.stickers) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(o.x - o.item.width / 2, o.y - o.item.height / 2);
                matrix.postRotate(o.rotation, o.x, o.y);
                matrix.postScale(o.scaleX, o.scaleY, o.x, o.y);

                Matrix im = new Matrix();
                if (o.matrix != null) {
                    o.matrix.toMatrix().invert(im);
                }

                im.postConcat(sm);
                im.postConcat(dm);

                Bitmap tmp = null;

                // Downloaded stickers fall back to the sticker loader when the cache misses; any
                // other sticker is drawn only if it is already cached.
                if (StickerUtils.isDownloaded(o.item)) {
                    tmp = ((Controller) editor.getApplicationContext()).getCachedStampBitmap(o.item.cacheKey);
                    if (tmp == null) {
                        tmp = ImageEditorActivity.stickerLoader.loadBitmap(o.item.cacheKey);
                    }
                } else {
                    tmp = ((Controller) editor.getApplicationContext()).getCachedStampBitmap(o.item.cacheKey);
                }
                // A sticker whose bitmap is null or recycled is skipped silently.
                if (tmp != null && !tmp.isRecycled()) {
                    matrix.postConcat(im);
                    canvas.drawBitmap(tmp, matrix, paint);
                }
            }
        }
    }

    /**
     * Writes the JPEG, copies GPS EXIF tags from the source, then registers the file in
     * MediaStore. With no matching row, location is (0,0); a null cursor leaves location null.
     * In the alternate view the JPEG is written over the source, whose tags are read first and
     * whose row stays the file's one row.
     */
    private void writeImageWithGps(Bitmap result, String loc) {
        Location location = null;
        // The source URI is turned into a File, so it has to be a file URI for the EXIF read and
        // the MediaStore lookup below.
        File originalFile = new File(URI.create(editor.sourceUri.toString()));
        ExifInterface originalExif = null;
        try {
            // A failed EXIF read is only logged; the JPEG is still written, just without tags
            // copied from the source.
            originalExif = new ExifInterface(originalFile.getAbsolutePath());
        } catch (IOException e) {
            Logger.error(ImageEditorActivity.TAG, "copyExifInfo err : " + e.toString());
        }
        ImageUtils.saveJpegToFile(loc, result);

        if (originalExif != null) {
            MediaStoreHelper.copyGpsExifInfo(originalExif, loc);
        }
        MediaStoreHelper.copyGpsExifInfo(SettingsManager.getStoragePath(editor.getApplicationContext()), loc);

        Cursor cursor = null;
        double latitude = 0;
        double longitude = 0;

        try {
            // Looks up the source picture's row by its file path and reads only its latitude and
            // longitude.
            cursor = editor.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            Media.LATITUDE, Media.LONGITUDE}, Media.DATA + " = ?",
                    new String[]{originalFile.getAbsolutePath()}, null);
            if (cursor == null) {
                throw new SQLException("GPS data not found!!");
            }

            // An empty cursor keeps latitude and longitude at 0.
            if (cursor.moveToFirst()) {
                latitude = cursor.getDouble(0);
                longitude = cursor.getDouble(1);
            }

            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            Logger.debug(ImageEditorActivity.TAG, "location : " + location.toString());

        } catch (SQLException e) {
            // No location data available; the image is registered without it.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only outside the alternate view is a new MediaStore row inserted, with the current time
        // and the location found above.
        if (!editor.alternateView) {
            MediaStoreHelper.insertImageIntoMediaStore(editor.getApplicationContext(), loc, "image/jpeg", 0,
                    location, System.currentTimeMillis());
        }
    }
}
