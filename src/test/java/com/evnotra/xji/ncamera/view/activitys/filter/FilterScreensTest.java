/*
 * Drives the filter grid and the filter preview under Robolectric with native graphics, starting
 * each from the intent the app would send and feeding results back to the screen that asked. setUp
 * writes a 400 by 300 JPEG with known colours and GPS tags, records it in the test media provider,
 * and hands over the backup service that the preview binds. Helpers wait for grid cells and an
 * enabled save button, and inject touch events. The tests check rendered pixels, file names and
 * formats, the EXIF tags and media rows of saved output, and the extras passed between the
 * screens.
 */
package com.evnotra.xji.ncamera.view.activitys.filter;

import static com.evnotra.xji.ncamera.TestHost.waitUntil;

import com.evnotra.xji.ncamera.TestHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.obbevia.service.NCService;
import com.obbevia.view.activitys.imageeditor.EditTabType;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The filter grid and the filter preview, each opened by the intent the app sends, on a JPEG with
 * a blue left half, a white right half and a GPS position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestHost.DeviceEnvironment.class)
public class FilterScreensTest {
    /**
     * Grid positions and preview indices refer to this array's order; tests index it rather than
     * hard-coding filter values, apart from the -1 entry in the last test.
     */
    static final int[] FILTERS = FilterSelectActivity.FILTER_VALUES;
    /**
     * Written again by setUp before every test, at the same path.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        // Installed before the insert below, so the row lands in the test provider that the
        // screens query.
        TestMediaProvider.install();
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg");
        photo.getParentFile().mkdirs();
        // The left half, x from 0 to 200, is blue and the right half is white. A sample at a
        // quarter of the width and half the height, e.g. (100, 150), falls in the blue half, which
        // every pixel assertion relies on.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        bitmap.eraseColor(Color.WHITE);
        new Canvas(bitmap).drawRect(0, 0, 200, 300, paint);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The latitude is written into the file itself, so a test can find the same rational
        // string in the saved copy.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.saveAttributes();
        // The media row carries its own position, 37.5 by 127.0, apart from the EXIF tags. A saved
        // copy of this photo is expected to take its latitude from here, while a copy of a file
        // with no row gets none.
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        row.put("latitude", 37.5);
        row.put("longitude", 127.0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // the backup service that the preview binds, as Android hands it over
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NCService.class),
                Robolectric.setupService(NCService.class).onBind(new Intent()));
    }


    /**
     * Builds a single-pointer event at x and a fixed y of 200 with no meta state. All events of
     * one gesture share downTime, and recycling returns the event to its pool once it is
     * dispatched.
     */
    static void touch(View view, long downTime, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The grid cell of this position, once its thumbnail is shown. */
    static View cell(FilterSelectActivity grid, int position) throws Exception {
        // The wait holds until the grid has more children than position, so getChildAt returns a
        // laid-out cell rather than null.
        GridView view = (GridView) grid.findViewById(R.id.grid_filter);
        waitUntil(() -> view.getChildCount() > position);
        return view.getChildAt(position);
    }

    FilterPreviewActivity openPreview(Intent intent) throws Exception {
        FilterPreviewActivity preview = Robolectric.buildActivity(FilterPreviewActivity.class, intent).setup().get();
        // Tests click save as soon as this returns, so the preview counts as ready only once that
        // button is enabled.
        waitUntil(() -> preview.findViewById(R.id.btn_filter_save).isEnabled());
        // onStarted, which binds the backup service, follows the resume by 350 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return preview;
    }

    /**
     * Reads the title text, which shows the current filter's title, or the original label while
     * the source is held.
     */
    String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.filter_title)).getText().toString();
    }

    /**
     * The editor's show-all button starts the grid for a result. The grid must list every filter,
     * render the first thumbnail, and finish on a click with both the position and the filter
     * value, which the editor then applies.
     */
    @Test
    public void theEditorsShowAllGridFiltersEachThumbnailAndTheChoiceReturnsToTheEditor() throws Exception {
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
                        .putExtra("tab_name", EditTabType.FILTER.name()).putExtra("fullpath", photo.getPath())).setup().get();
        // The button is looked up only after a wait, since it may not exist right after setup.
        waitUntil(() -> editor.findViewById(R.id.editor_filter_show_all_btn) != null);
        assertTrue(editor.findViewById(R.id.editor_filter_show_all_btn).performClick());
        // The intent is taken from the shadow instead of being launched, and the grid is built by
        // hand from it, so the test drives the exact intent the editor sent.
        ShadowActivity.IntentForResult showAll = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(FilterSelectActivity.class.getName(), showAll.intent.getComponent().getClassName());

        FilterSelectActivity grid = Robolectric.buildActivity(FilterSelectActivity.class, showAll.intent).setup().get();
        assertEquals(FILTERS.length, ((GridView) grid.findViewById(R.id.grid_filter)).getAdapter().getCount());
        View first = cell(grid, 0);
        // filter 80 is the engine's negative: the blue half of the thumbnail turns yellow
        waitUntil(() -> new File(FilterBitmapHolder.getFilterFilePath(photo.getPath(), 5, FILTERS[0])).exists());
        Bitmap thumbnail = AppConfig.getCachedBitmap(FilterBitmapHolder.getFilterCachePath(photo.getPath(), FILTERS[0]), 5);
        // The sample lies in the former blue half: blue (0, 0, 255) negated is (255, 255, 0),
        // hence red and green above 200 and blue below 60.
        int pixel = thumbnail.getPixel(thumbnail.getWidth() / 4, thumbnail.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 60);
        assertEquals(FilterBitmapHolder.getFilterName(grid.getResources(), FILTERS[0]),
                ((TextView) first.findViewById(R.id.text_filter_name)).getText().toString());

        // The frame of the third cell selects position 2, and the grid finishes itself instead of
        // opening a preview.
        assertTrue(cell(grid, 2).findViewById(R.id.img_filter_frame).performClick());
        assertTrue(grid.isFinishing());
        ShadowActivity shadow = shadowOf(grid);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("extra_selected_filter_index", -1));
        assertEquals(FILTERS[2], shadow.getResultIntent().getIntExtra("extra_selected_filter_type", 0));

        // Delivers the grid's result as the editor's onActivityResult would get it; the field
        // named selectedIndex then holds the filter value FILTERS[2], not the position 2.
        shadowOf(editor).receiveResult(showAll.intent, Activity.RESULT_OK, shadow.getResultIntent());
        waitUntil(() -> EditorState.getInstance().selectedIndex == FILTERS[2]);
        // EditorState is reached through getInstance, so releasing it keeps this selection out of
        // later tests.
        EditorState.release();
    }

    /**
     * Given a path with no file, the grid shows the not-found toast and finishes during setup, and
     * the last check shows it created nothing at that path.
     */
    @Test
    public void theGridOnAMissingPictureSaysSoAndCloses() throws Exception {
        File missing = new File(photo.getParentFile(), "gone.jpg");
        FilterSelectActivity grid = Robolectric.buildActivity(FilterSelectActivity.class,
                FilterSelectActivity.createIntent(RuntimeEnvironment.getApplication(), missing.getPath(), true)).setup().get();
        assertEquals(grid.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());
        assertFalse(missing.exists());
    }

    /**
     * With the flag of createIntent set to true, a cell click starts the preview with request code
     * 10 instead of finishing. Saving there writes a new PNG, and the grid then passes that result
     * on as its own.
     */
    @Test
    public void afterAShotTheChoiceOpensThePreviewWhoseSaveReturnsToTheGrid() throws Exception {
        FilterSelectActivity grid = Robolectric.buildActivity(FilterSelectActivity.class,
                FilterSelectActivity.createIntent(RuntimeEnvironment.getApplication(), photo.getPath(), true)).setup().get();
        assertTrue(cell(grid, 0).findViewById(R.id.img_filter_frame).performClick());
        ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals(FilterPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(grid.isFinishing());

        FilterPreviewActivity preview = openPreview(started.intent);
        assertEquals(FilterBitmapHolder.getFilterTitle(preview.getResources(), FILTERS[0]), title(preview));
        assertTrue(preview.findViewById(R.id.btn_filter_save).performClick());
        waitUntil(preview::isFinishing);

        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        File saved = new File(result.getStringExtra("fullpath"));
        // The name is P, six digits, an underscore, six digits and then _filter1.png; only the
        // count of digits is checked.
        assertTrue(saved.getName().matches("P\\d{6}_\\d{6}_filter1\\.png"));
        // The file must sit directly in the save directory that CameraHelper2 reports for false.
        assertEquals(new File(CameraHelper2.getSaveDirectory(false)), saved.getParentFile());
        // A PNG file starts with byte 0x89 followed by the letters PNG, so bytes 1 to 3 are
        // compared as ASCII.
        byte[] magic = new byte[4];
        FileInputStream in = new FileInputStream(saved);
        in.read(magic);
        in.close();
        assertEquals("PNG", new String(magic, 1, 3, "US-ASCII"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        int pixel = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
        // The same blue half as in the thumbnail check: red high and blue low; green is not
        // checked here.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        // the tags as the PNG's own bytes hold them
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(Files.readAllBytes(saved.toPath())));
        assertEquals("37/1,30/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        // The latitude string is carried over unchanged from the source JPEG, while the make tag
        // only has to begin with this text.
        assertTrue(exif.getAttribute(ExifInterface.TAG_MAKE).startsWith("SnapPix"));
        // The saved file gets its own media row, whose latitude of 37.5 matches the source photo's
        // row, not the EXIF rational.
        Cursor row = preview.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"latitude", "longitude"}, "_data = ?", new String[] {saved.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(37.5, row.getDouble(0), 1e-6);
        row.close();

        // The grid receives the preview's result and, while finishing, forwards the saved path in
        // its own result.
        shadowOf(grid).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(grid.isFinishing());
        assertEquals(saved.getPath(), shadowOf(grid).getResultIntent().getStringExtra("fullpath"));
    }

    /**
     * A copy made outside the media store has no row, so the new file's row has a null latitude
     * and the PNG mime type.
     */
    @Test
    public void theCopyOfAPictureWithNoRowGetsNoPositionAndThePngType() throws Exception {
        File other = new File(photo.getParentFile(), "other.jpg");
        Files.copy(photo.toPath(), other.toPath());
        // Position 0 and the flag false; the copy has the same pixels as the photo.
        FilterPreviewActivity preview = openPreview(FilterPreviewActivity.createIntent(
                RuntimeEnvironment.getApplication(), other.getPath(), 0, FILTERS, false));
        assertTrue(preview.findViewById(R.id.btn_filter_save).performClick());
        waitUntil(preview::isFinishing);
        String saved = shadowOf(preview).getResultIntent().getStringExtra("fullpath");
        Cursor row = preview.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"latitude", "mime_type"}, "_data = ?", new String[] {saved}, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.isNull(0));
        assertEquals("image/png", row.getString(1));
        row.close();
    }

    /**
     * Starting at position 2, a leftward swipe moves to position 3. Pressing the original button
     * shows the source image and its label, and releasing it restores the filter's title.
     */
    @Test
    public void aSwipeShowsTheNextFilterAndHoldingOriginalShowsTheSource() throws Exception {
        FilterPreviewActivity preview = openPreview(FilterPreviewActivity.createIntent(
                RuntimeEnvironment.getApplication(), photo.getPath(), 2, FILTERS, false));
        View carousel = ((ViewGroup) preview.findViewById(R.id.layout_root)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // The finger goes from x 280 to 40 in 50 ms, a 240-pixel move to the left in steps of 80,
        // 100 and 60, which the carousel takes as a move to the next filter.
        touch(carousel, down, down, MotionEvent.ACTION_DOWN, 280);
        touch(carousel, down, down + 20, MotionEvent.ACTION_MOVE, 200);
        touch(carousel, down, down + 40, MotionEvent.ACTION_MOVE, 100);
        touch(carousel, down, down + 50, MotionEvent.ACTION_UP, 40);
        waitUntil(() -> true);
        assertEquals(FilterBitmapHolder.getFilterTitle(preview.getResources(), FILTERS[3]), title(preview));

        View original = preview.findViewById(R.id.btn_original);
        View originalImage = preview.findViewById(R.id.img_original);
        // Only the down event is sent here, so the source stays shown until the up event below.
        touch(original, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5);
        assertEquals(View.VISIBLE, originalImage.getVisibility());
        assertEquals(preview.getString(R.string.filter_title_original), title(preview));
        touch(original, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5);
        assertEquals(View.GONE, originalImage.getVisibility());
        assertEquals(FilterBitmapHolder.getFilterTitle(preview.getResources(), FILTERS[3]), title(preview));

        // back cancels, handing the last index to the caller
        preview.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        // Even with a canceled result, the result intent carries position 3.
        assertEquals(3, shadowOf(preview).getResultIntent().getIntExtra("filter_index", -1));
    }

    /**
     * Builds the options menu into a RoboMenu and checks that the login item shows the login
     * string and that the settings item starts the settings screen.
     */
    @Test
    public void theOptionsMenuOffersLoginAndOpensSettings() throws Exception {
        FilterPreviewActivity preview = openPreview(FilterPreviewActivity.createIntent(
                RuntimeEnvironment.getApplication(), photo.getPath(), 0, FILTERS, false));
        RoboMenu menu = new RoboMenu(preview);
        assertTrue(preview.onCreateOptionsMenu(menu));
        preview.onPrepareOptionsMenu(menu);
        assertEquals(preview.getString(R.string.menu_login), menu.findItem(R.id.menu_login).getTitle().toString());
        assertTrue(shadowOf(preview).clickMenuItem(R.id.menu_setting));
        waitUntil(() -> true);
        // The started activity is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The list starts with -1, the original entry, and saving it raises a dialog while the screen
     * stays open. With position 1 and the flag true, save writes over the photo: the returned path
     * is the photo's own, and the provider still holds only the row from setUp.
     */
    @Test
    public void theOriginalEntryIsNotSavedAndAnInPlaceSaveAddsNoRow() throws Exception {
        FilterPreviewActivity preview = openPreview(FilterPreviewActivity.createIntent(
                RuntimeEnvironment.getApplication(), photo.getPath(), 0, new int[] {-1, FILTERS[0]}, true));
        assertTrue(preview.findViewById(R.id.btn_filter_save).performClick());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(preview.isFinishing());

        long before = photo.lastModified();
        preview = openPreview(FilterPreviewActivity.createIntent(
                RuntimeEnvironment.getApplication(), photo.getPath(), 1, new int[] {-1, FILTERS[0]}, true));
        assertTrue(preview.findViewById(R.id.btn_filter_save).performClick());
        waitUntil(preview::isFinishing);
        assertEquals(photo.getPath(), shadowOf(preview).getResultIntent().getStringExtra("fullpath"));
        Cursor rows = preview.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        // The check is >= rather than > because file times can be coarse enough that a rewrite
        // keeps the same value.
        assertTrue(photo.lastModified() >= before);
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        int pixel = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
        // Decoding the photo at its own path shows the filter's colours, so the pixels were
        // rewritten in place.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
