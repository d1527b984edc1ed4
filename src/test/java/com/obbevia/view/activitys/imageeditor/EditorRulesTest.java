/*
 * Checks rules used by the image editor, with native graphics so that JPEG encoding, decoding and
 * pixel reads behave as on a device. It covers PictureInfoVO sizing, EXIF rotation and equality,
 * and the working size that ImageEditorActivity picks. It also covers the names EditFilenameFilter
 * accepts and FilterBitmapHolder's filters, names and cache files. The remaining checks cover
 * cache removal through AppConfig by path, scaling of the shared source bitmap, and taps and the
 * scroll limit on HorizontialListView. AppConfig and FilterBitmapHolder are used through static
 * calls.
 */
package com.obbevia.view.activitys.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.PictureInfoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the editor's jobs rest on: sizes, names, the picture reader, filters and the strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a blue JPEG with a red block in the stored top-left quarter, of size width/4 by
     * height/4, so tests can find that corner after rotation. The EXIF orientation is added to the
     * saved file afterwards.
     */
    static File jpeg(File file, int width, int height, int orientation) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < height / 4; y++) {
            for (int x = 0; x < width / 4; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void aPictureTakenSidewaysIsMeasuredAndDecodedUpright() throws Exception {
        // A 400 by 200 image marked ROTATE_90 is 200 wide and 400 tall upright. So getWidth is
        // 200, and a width of 100 gives a height of 100 * 400 / 200 = 200.
        File file = jpeg(new File(context.getCacheDir(), "side.jpg"), 400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        PictureInfoVO picture = new PictureInfoVO(context, Uri.fromFile(file));
        assertEquals(200, picture.getWidth());
        assertEquals(200, picture.getHeightForWidth(100));
        // Decoding at width 100 gives the upright 100 by 200 bitmap.
        Bitmap bitmap = picture.decodeBitmap(context, 100);
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // the red corner, top left as stored, is top right once turned clockwise
        assertTrue(Color.red(bitmap.getPixel(90, 10)) > 200 && Color.red(bitmap.getPixel(10, 10)) < 60);
    }

    @Test
    public void aPictureFromTheMediaStoreIsReadThroughItsContentUriAndEqualsItsOwnUriOnly() throws Exception {
        // The test provider is installed before add, which returns a content Uri for the new
        // picture.
        TestMediaProvider.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Uri uri = TestMediaProvider.add(context, dir, "a.jpg", "image/jpeg", 1L);
        PictureInfoVO picture = new PictureInfoVO(context, uri);
        assertEquals(40, picture.getWidth());
        assertEquals(40, picture.loadBitmap(context, 40).getWidth());
        // Equality follows the Uri: the same content Uri gives an equal picture, while a file Uri
        // for the same path does not.
        assertEquals(picture, new PictureInfoVO(context, uri));
        assertFalse(picture.equals(new PictureInfoVO(context, Uri.fromFile(new File(dir, "a.jpg")))));
        // an unreadable picture has no size, and nothing is decoded
        PictureInfoVO missing = new PictureInfoVO(context, Uri.fromFile(new File(dir, "none.jpg")));
        // A file that cannot be read gives a width of 0 and decodes to null.
        assertEquals(0, missing.getWidth());
        assertNull(missing.decodeBitmap(context, 100));
    }

    @Test
    public void theWorkingSizeIsTheLargestPresetWidthThatFitsThePicture() throws Exception {
        // The activity is only built and never created, so calculateTargetRect runs without the
        // activity lifecycle.
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).get();
        File file = jpeg(new File(context.getCacheDir(), "wide.jpg"), 700, 500, ExifInterface.ORIENTATION_NORMAL);
        RectF rect = editor.calculateTargetRect(new PictureInfoVO(context, Uri.fromFile(file)));
        // A 700 by 500 picture gets a width of 640. The height is 640 * 500 / 700 = 457.14, which
        // becomes 457.
        assertEquals(new RectF(0, 0, 640, 457), rect);
        // A null picture gives an empty rectangle.
        assertTrue(editor.calculateTargetRect(null).isEmpty());

        // frames: the largest preset whose area fits a quarter of the memory
        assertEquals(new RectF(0, 0, 1600, 1200), ImageEditorActivity.fitRectToMemory(new RectF(0, 0, 4000, 3000), 8000000));
        // A quarter of 1,300,000 is 325,000, and 640 by 480 is 307,200. The result here is larger
        // than the 160 by 120 input.
        assertEquals(new RectF(0, 0, 640, 480), ImageEditorActivity.fitRectToMemory(new RectF(0, 0, 160, 120), 1300000));
        // An empty rectangle stays empty whatever the memory.
        assertTrue(ImageEditorActivity.fitRectToMemory(new RectF(), 8000000).isEmpty());
    }

    @Test
    public void editsOfAnEditKeepOneNumberedName() {
        // Built from the base name a, the filter accepts a_edit_ names but not ab_edit_, so the
        // base must match exactly.
        EditFilenameFilter ofOriginal = new EditFilenameFilter(null, "a");
        assertTrue(ofOriginal.accept(null, "a_edit_1.jpeg"));
        assertFalse(ofOriginal.accept(null, "ab_edit_1.jpeg"));
        // Built from a name that is already an edit, the filter matches other edits of the same
        // base with any count of digits, but not the original.
        EditFilenameFilter ofEdit = new EditFilenameFilter(null, "a_edit_3");
        assertTrue(ofEdit.accept(null, "a_edit_12.jpeg"));
        assertFalse(ofEdit.accept(null, "a.jpg"));
    }

    @Test
    public void filtersMakeNewBitmapsAndNameTheFilesTheCacheWrites() throws Exception {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Bitmap negative = FilterBitmapHolder.applyFilter(context, source, 80);
        // Blue turns into yellow, so the filter inverts colors into a new bitmap and leaves the
        // source blue.
        assertEquals(Color.YELLOW, negative.getPixel(1, 1));
        assertEquals(Color.BLUE, source.getPixel(1, 1));
        source.recycle();
        // A recycled source gives null, and so does a null source.
        assertNull(FilterBitmapHolder.createFilteredBitmap(context, source, 80));
        assertNull(FilterBitmapHolder.apply(context, null, 80));

        assertEquals("Original", FilterBitmapHolder.getFilterName(context.getResources(), -1));
        assertEquals("Filter 1", FilterBitmapHolder.getFilterTitle(context.getResources(), 80));

        AppConfig.getInstance();
        // The kind number is part of the file name, so the file exists for kind 5 but not for kind
        // 4.
        AppConfig.saveBitmap(negative, FilterBitmapHolder.getFilterCachePath("/d/p.jpg", 80), 5);
        assertTrue(new File(FilterBitmapHolder.getFilterFilePath("/d/p.jpg", 5, 80)).exists());
        assertFalse(new File(FilterBitmapHolder.getFilterFilePath("/d/p.jpg", 4, 80)).exists());
    }

    @Test
    public void removingAPathsCacheKeepsTheCacheOfAPhotoWhosePathItBegins() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        AppConfig.getInstance();
        AppConfig.saveBitmap(bitmap, "/d/q.jpg", 4);
        AppConfig.saveBitmap(bitmap, FilterBitmapHolder.getFilterCachePath("/d/q.jpg", -16777159), 5);
        AppConfig.saveBitmap(bitmap, "/d/q.jpg.jpg", 4);
        AppConfig.saveBitmap(bitmap, FilterBitmapHolder.getFilterCachePath("/d/q.jpg.jpg", 80), 5);
        // Removing /d/q.jpg clears its memory entry and its filter file. /d/q.jpg.jpg begins with
        // the same text, yet it keeps both its file and its memory entry.
        AppConfig.removePath("/d/q.jpg");
        assertNull(AppConfig.getCachedBitmap("/d/q.jpg", 4));
        assertFalse(new File(FilterBitmapHolder.getFilterFilePath("/d/q.jpg", 5, -16777159)).exists());
        assertTrue(new File(FilterBitmapHolder.getFilterFilePath("/d/q.jpg.jpg", 5, 80)).exists());
        assertNotNull(AppConfig.getCachedBitmap("/d/q.jpg.jpg", 4));
    }

    @Test
    public void theSharedSourceIsScaledDownForEachKindButNeverUp() {
        Bitmap big = Bitmap.createBitmap(4000, 10, Bitmap.Config.ARGB_8888);
        FilterBitmapHolder.setSourceBitmap(big);
        // The 4000 px wide source comes back no wider than the size for kind 5.
        Bitmap thumb = FilterBitmapHolder.getSourceBitmap(5);
        assertTrue(thumb.getWidth() <= AppConfig.getSizeRect(5).width());
        // The scaled copy for a kind is the same bitmap that getSourceBitmap returned.
        assertEquals(thumb, FilterBitmapHolder.getScaledBitmap(5));
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Setting a new bitmap recycles the earlier scaled copy.
        FilterBitmapHolder.setBitmap(small);
        assertTrue(thumb.isRecycled());
        // A 10 px source is returned as it is, not scaled up.
        assertEquals(small, FilterBitmapHolder.getSourceBitmap(4));
        FilterBitmapHolder.setBitmap(null);
        // With no source set, nothing is returned.
        assertNull(FilterBitmapHolder.getSourceBitmap(4));
    }

    @Test
    public void aTapOnTheStripSelectsTheItemAndTellsBothListeners() {
        HorizontialListView list = new HorizontialListView(context);
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item " + i;
        }
        list.setListAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 60);
        // At 300 by 60, each of the 20 items gets a child view.
        assertEquals(20, list.getChildCount());
        final int[] picked = {-1, -1};
        list.setOnItemClickListener((parent, view, position, id) -> picked[0] = position);
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                picked[1] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        View third = list.getChildAt(2);
        // The touch lands one pixel inside the third child's left edge, at y 30, the middle of the
        // 60 px tall strip.
        float x = third.getLeft() + 1;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 30, 0));
        // This runs the main-looper tasks due within one second, so whatever the tap posts is
        // delivered before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, picked[0]);
        assertEquals(2, picked[1]);
        assertTrue(third.isSelected());
        assertEquals(third, list.getSelectedView());

        // scrolling stops at the end of the items
        list.scrollTo(100000);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 60);
        View last = list.getChildAt(19);
        // The last child ends exactly at the strip's right edge, so the scroll stopped at the end
        // of the items.
        assertEquals(300, last.getRight());
        // The first child's left edge equals the negated scroll position, which shows the children
        // are offset by the current x.
        assertEquals(list.getChildAt(0).getLeft(), -list.getCurrentX());
    }
}
