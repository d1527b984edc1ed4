/*
 * Runs the image editor's jobs end to end under Robolectric with native graphics. setUp writes a
 * 640x480 JPEG of four solid quarters with GPS EXIF into a temporary DCIM/Camera folder and
 * registers a matching MediaStore row. Each test then builds the editor from the intent that
 * PreviewActivity or ConfirmActivity really starts, acts through its buttons and touches, and
 * waits with waitUntil for loads and saves to finish. Results are judged by sampling quarter
 * centres of the saved file within a colour tolerance, reading its EXIF and querying the content
 * resolver. EditorState, SourceFragment.operations and ImageEditorActivity.currentTab are static
 * and outlive an activity, so tearDown resets them, and tests call it before opening a second
 * editor.
 */
package com.obbevia.view.activitys.imageeditor;

import static com.evnotra.xji.ncamera.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.ConfirmActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.crop.CropFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter.FilterFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameEditorFragment;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.nhn.android.naver.login.LoginAccountManager;
import com.obbevia.service.BackupTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/**
 * The editor's jobs, each started by the intent that the app itself sends, on a 640x480 JPEG with
 * four coloured quarters and a GPS position, ending in the saved file, its EXIF, its MediaStore row
 * and the screen or result that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorJobsTest {
    /**
     * Colours of the generated photo's quarters in reading order: top-left, top-right,
     * bottom-left, bottom-right. They are all different, so after a turn or flip the colour found
     * in each quarter shows where it came from; StickerJobsTest reuses them.
     */
    static final int TL = Color.BLUE, TR = Color.GREEN, BL = Color.WHITE, BR = Color.MAGENTA;
    /**
     * A fresh folder per test, so the numbered edit files start again at shot_edit_1 in every
     * test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * The camera folder holding the photo; edits saved under a new name are expected beside it.
     */
    File dir;
    File photo;

    @Before
    public void setUp() throws Exception {
        // the device lists this app's task on top, as Android does for the app in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ImageEditorActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        TestMediaProvider.install();
        // the camera folder: outside the app's own folders, which never get a MediaStore row
        dir = storage.newFolder("DCIM", "Camera");
        // makePhoto creates the folders itself; the row below points at the same path.
        photo = makePhoto(new File(dir, "shot.jpg"));
        ContentValues row = new ContentValues();
        // _data is the path the tests later match with "_data = ?" to find the row of a given
        // file.
        row.put("_data", photo.getPath());
        row.put("title", "shot");
        row.put("mime_type", "image/jpeg");
        row.put("bucket_display_name", "Camera");
        // 37.5 is the decimal form of the EXIF latitude 37/1,30/1,0/1 (37 degrees 30 minutes) that
        // makePhoto writes, so the row and the file agree.
        row.put("latitude", 37.5);
        row.put("longitude", 127.0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @After
    public void tearDown() {
        // Drops the editor state shared through a static, so the next editor, in this test or the
        // next one, starts with no edits.
        EditorState.release();
        // Tests assert the size of this static list (2 after a turn and a flip), so it must be
        // emptied or counts would carry over from an earlier editor.
        SourceFragment.operations = null;
        ImageEditorActivity.currentTab = null;
    }

    /**
     * Draws four 320x240 quarters in TL, TR, BL, BR order, saves them as JPEG, then adds GPS tags
     * with ExifInterface and returns the same file.
     */
    static File makePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {TL, TR, BL, BR};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row: i = 3 fills 320,240 to 640,480 with BR,
            // and i = 1 fills 320,0 to 640,240 with TR.
            canvas.drawRect(i % 2 * 320, i / 2 * 240, i % 2 * 320 + 320, i / 2 * 240 + 240, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        // JPEG shifts the flat colours slightly, which is why assertColor compares with a
        // tolerance instead of exact values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The tags go in after the stream is closed; saveAttributes rewrites the finished file
        // with them.
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF rationals of degrees, minutes and seconds; the reference tags N and E make the
        // values positive.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "127/1,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }


    /** The editor as the intent opens it, once its tab shows the loaded picture. */
    static ImageEditorActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, but the picture loads after
        // that, so the wait holds until the edit fragment is set and a source layer has laid the
        // image out in a non-empty rectangle.
        final ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        waitUntil(() -> editor.editHistory != null && shownSource(editor) != null
                && !shownSource(editor).getDisplayRect().isEmpty());
        return editor;
    }

    /** The source layer of the tab on screen. */
    static SourceFragment shownSource(ImageEditorActivity editor) {
        // Tags are tried in order and the first one whose fragment is added wins; the class name
        // is the fallback when no tab-specific tag matches.
        for (String tag : new String[] {"preview_src_fragment", "crop_src_fragment", "frame_src_fragment",
                SourceFragment.class.getName()}) {
            Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(tag);
            // isAdded passes over a fragment the manager still finds by its tag but that is not
            // attached to the activity.
            if (fragment != null && fragment.isAdded()) {
                return (SourceFragment) fragment;
            }
        }
        return null;
    }

    static void click(Activity activity, int id) throws Exception {
        // performClick returns false when the view has no click listener, so the assert also
        // catches an unwired button.
        assertTrue(activity.findViewById(id).performClick());
        waitUntil(() -> true);
    }

    static void touch(View view, int action, float... xy) {
        // Coordinates come as x,y pairs, one pair per pointer: two floats make a single finger,
        // four make two.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids follow the pair order, so the second pair is pointer 1, which the pinch in the
            // frame test addresses with a pointer index of 1.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // One event with all pointers, stamped with the same down and event time, is dispatched
        // straight to the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Taps an item of a thumbnail strip, the way a finger does. */
    static void tapItem(ViewGroup list, int position) throws Exception {
        View item = list.getChildAt(position);
        // The item's centre in the list's coordinates, since getLeft and getTop are relative to
        // the list that receives the touch.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        // Down and up go to the list, not the item, so the list's own touch handling decides which
        // item was hit.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        waitUntil(() -> true);
        // Then half a second of main-looper time is run, so callbacks the tap posted with a delay
        // fire before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Presses save and waits for the editor to finish; returns the saved picture. */
    static Bitmap save(ImageEditorActivity editor, String expectedPath) throws Exception {
        // Saving runs in the background and the editor finishes once the file is written, so the
        // file is looked at only after isFinishing turns true.
        click(editor, R.id.image_editor_save_btn);
        waitUntil(editor::isFinishing);
        assertTrue(new File(expectedPath).exists());
        return BitmapFactory.decodeFile(expectedPath);
    }

    static void assertColor(int expected, Bitmap bitmap, float fx, float fy) {
        // Samples at fractions of the size: fx = fy = 0.25 on a 480x640 picture reads pixel
        // (120,160).
        int actual = bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
        // Sum of the absolute red, green and blue differences, alpha ignored; anything under 60
        // counts as the same colour, which absorbs JPEG error.
        int diff = Math.abs(Color.red(actual) - Color.red(expected)) + Math.abs(Color.green(actual) - Color.green(expected))
                + Math.abs(Color.blue(actual) - Color.blue(expected));
        assertTrue(String.format("expected %08x, was %08x", expected, actual), diff < 60);
    }

    /**
     * Checks the centre of each quarter, so a turn or a flip shows as a reordering of the four
     * colours.
     */
    static void assertQuarters(Bitmap bitmap, int tl, int tr, int bl, int br) {
        assertColor(tl, bitmap, 0.25f, 0.25f);
        assertColor(tr, bitmap, 0.75f, 0.25f);
        assertColor(bl, bitmap, 0.25f, 0.75f);
        assertColor(br, bitmap, 0.75f, 0.75f);
    }

    /**
     * Builds the real PreviewActivity on the photo and presses the button for the tab; the intent
     * it starts is returned unchanged, so the editor gets exactly what the app sends.
     */
    Intent previewIntent(String tab) throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("fullpath", photo.getPath()).putExtra("mime_type", "image/jpeg")).setup();
        PreviewActivity preview = controller.get();
        // Any name other than ROTATE or FRAME presses the filter button.
        if ("ROTATE".equals(tab)) preview.onClickBtnRotate(null);
        else if ("FRAME".equals(tab)) preview.onClickBtnFrame(null);
        else preview.onClickBtnFilter(null);
        // getNextStartedActivity takes the intent off the shadow's queue, so the activity the
        // editor later starts is the next one read.
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The ConfirmActivity that starts the editor in the crop test.
     */
    ConfirmActivity confirm;

    /**
     * An EDIT intent on the photo's file URI; the crop button then starts the editor for a result,
     * which is why the crop test can expect RESULT_OK.
     */
    Intent confirmIntent() {
        confirm = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent("android.intent.action.EDIT", Uri.fromFile(photo))).setup().get();
        confirm.onClickBtnCrop(null);
        // Read from the for-result queue, since ConfirmActivity starts the editor for a result.
        Intent intent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(ImageEditorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rotateAndFlipAreSavedToANewNumberedFileWithGpsAndARowThenThePreviewOpens() throws Exception {
        ImageEditorActivity editor = open(previewIntent("ROTATE"));
        // Save starts disabled and is enabled by the first change.
        assertFalse(editor.findViewById(R.id.image_editor_save_btn).isEnabled());
        click(editor, R.id.editor_rotate_btn_clock_wise);
        click(editor, R.id.editor_rotate_btn_sym_diplay_left_right);
        // Each press records one operation: a clockwise turn and a left-right mirror make 2.
        assertEquals(2, SourceFragment.operations.size());
        assertTrue(editor.findViewById(R.id.image_editor_save_btn).isEnabled());

        // From the preview the edit goes to a new numbered file next to the source, and the source
        // stays as it was.
        String expected = new File(dir, "shot_edit_1.jpeg").getPath();
        Bitmap saved = save(editor, expected);
        // clockwise: the left column goes to the top; then mirrored left to right
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        // Traced: after the clockwise turn the top row is BL, TL and the bottom row BR, TR; the
        // mirror swaps each row, giving TL, BL over TR, BR.
        assertQuarters(saved, TL, BL, TR, BR);

        // The new file carries the source's GPS tags.
        ExifInterface exif = new ExifInterface(expected);
        assertEquals("37/1,30/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // The new file gets its own row, found by its path, with the source's latitude and the
        // JPEG mime type.
        Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"latitude", "mime_type"}, "_data = ?", new String[] {expected}, null);
        assertTrue(row.moveToFirst());
        assertEquals(37.5, row.getDouble(0), 1e-6);
        assertEquals("image/jpeg", row.getString(1));
        row.close();

        // Once saved from the preview, the editor opens the preview on the new file.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(expected, next.getStringExtra("fullpath"));

        // a second edit of the same picture takes the next number
        tearDown();
        ImageEditorActivity again = open(previewIntent("ROTATE"));
        click(again, R.id.editor_rotate_btn_counter_clock_wise);
        // Counter-clockwise moves the right column to the top: TR, BR over TL, BL. shot_edit_1
        // already exists, so this save takes number 2.
        assertQuarters(save(again, new File(dir, "shot_edit_2.jpeg").getPath()), TR, BR, TL, BL);
    }

    @Test
    public void cropAtEachRatioModeThenSaveOverTheSameFileAndReturnOk() throws Exception {
        // Opened from ConfirmActivity, the editor shows the crop tab, so editHistory is the crop
        // fragment.
        ImageEditorActivity editor = open(confirmIntent());
        CropFragment crop = (CropFragment) editor.editHistory;
        // The crop rectangle is set only after layout, so its ratio cannot be read before this.
        waitUntil(() -> cropRectOf(crop) != null);
        int[] buttons = {R.id.editor_crop_btn_one_by_one, R.id.editor_crop_btn_three_by_four,
                R.id.editor_crop_btn_four_by_three, R.id.editor_crop_btn_lock, R.id.editor_crop_btn_free};
        // Expected width/height after each button; lock and free keep the 4:3 rectangle left by
        // the button before them.
        float[] ratios = {1f, 0.75f, 4f / 3f, 4f / 3f, 4f / 3f};
        for (int i = 0; i < buttons.length; i++) {
            // The ratio button opens the detail panel, which must be visible before a ratio can be
            // chosen.
            click(editor, R.id.editor_crop_btn_ratio);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_crop_ratio_detail).getVisibility());
            click(editor, buttons[i]);
            assertTrue(editor.findViewById(buttons[i]).isSelected());
            RectF rect = cropRectOf(crop);
            assertEquals(ratios[i], rect.width() / rect.height(), 0.02f);
        }
        // free mode: drag the bottom right corner up and left
        View frame = editor.findViewById(R.id.editor_crop_frame);
        // A copy, since cropRectOf returns the fragment's own RectF, which the drag changes.
        RectF rect = new RectF(cropRectOf(crop));
        touch(frame, MotionEvent.ACTION_DOWN, rect.right, rect.bottom);
        // The corner moves left by a quarter of the width and up 2 px; in free mode the width
        // shrinks on its own to three quarters, checked within 2 px.
        touch(frame, MotionEvent.ACTION_MOVE, rect.right - rect.width() / 4, rect.bottom - 2);
        touch(frame, MotionEvent.ACTION_UP, rect.right - rect.width() / 4, rect.bottom - 2);
        assertEquals(rect.width() * 3 / 4, cropRectOf(crop).width(), 2f);
        // 1:1 is the one committed and saved
        click(editor, R.id.editor_crop_btn_ratio);
        click(editor, R.id.editor_crop_btn_one_by_one);
        // Only the crop button records an operation; choosing ratios and dragging before it record
        // none.
        click(editor, R.id.editor_crop_btn_crop);
        assertEquals(1, SourceFragment.operations.size());

        // An edit request saves over the source file itself.
        Bitmap saved = save(editor, photo.getPath());
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
        // The square is no longer split into equal quarters, so the check reads near its top-left
        // corner, which still shows the top-left colour.
        assertColor(TL, saved, 0.2f, 0.2f);
        // Started for a result, the editor ends with RESULT_OK instead of opening the preview.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the file keeps its GPS tags and its one MediaStore row
        assertEquals("37/1,30/1,0/1", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        Cursor rows = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[] {photo.getPath()}, null);
        // Saving over the file leaves exactly one row with its path, not a second one.
        assertEquals(1, rows.getCount());
        rows.close();
    }

    /**
     * Reads the private cropRect field by reflection; it returns the fragment's own object, not a
     * copy.
     */
    static RectF cropRectOf(CropFragment crop) throws Exception {
        java.lang.reflect.Field field = CropFragment.class.getDeclaredField("cropRect");
        field.setAccessible(true);
        return (RectF) field.get(crop);
    }

    @Test
    public void aFilterIsAppliedHoldingOriginalShowsTheSourceAndTheSaveIsFiltered() throws Exception {
        ImageEditorActivity editor = open(previewIntent("FILTER"));
        FilterFragment filter = (FilterFragment) editor.editHistory;
        ViewGroup list = (ViewGroup) editor.findViewById(R.id.editor_filter_thumb_list);
        waitUntil(() -> list.getChildCount() > 1);
        // Kept to spot, by reference, the new bitmap that applying the filter sets.
        Bitmap before = editor.editBitmap;
        tapItem(list, 1); // filter 80: the engine's negative
        waitUntil(() -> editor.editBitmap != before && editor.editBitmap != null);
        // Tapping position 1 records the first entry of FILTER_VALUES as the selected filter.
        assertEquals(com.evnotra.xji.ncamera.view.activitys.filter.FilterSelectActivity.FILTER_VALUES[0],
                EditorState.getInstance().selectedIndex);
        assertTrue(editor.findViewById(R.id.image_editor_save_btn).isEnabled());
        // The negative of blue is yellow, seen in the top-left quarter of the edited bitmap.
        assertColor(Color.YELLOW, editor.editBitmap, 0.25f, 0.25f);

        View original = editor.findViewById(R.id.editor_filter_original_btn);
        assertEquals(View.VISIBLE, original.getVisibility());
        // Holding the original button makes the filter's preview show the unfiltered source;
        // lifting the finger switches back.
        touch(original, MotionEvent.ACTION_DOWN, 5, 5);
        waitUntil(() -> true);
        Bitmap shown = previewBitmapOf(filter);
        assertColor(TL, shown, 0.25f, 0.25f);
        touch(original, MotionEvent.ACTION_UP, 5, 5);
        waitUntil(() -> true);
        // assertSame: after release the preview shows the very editBitmap object again, not a
        // copy.
        assertSame(editor.editBitmap, previewBitmapOf(filter));

        Bitmap saved = save(editor, new File(dir, "shot_edit_1.jpeg").getPath());
        // Each quarter is the negative of its source: blue to yellow, green to magenta, white to
        // black, magenta to green.
        assertQuarters(saved, Color.YELLOW, Color.MAGENTA, Color.BLACK, Color.GREEN);
    }

    /**
     * Reaches the private previewFragment by reflection to read the bitmap it currently shows.
     */
    static Bitmap previewBitmapOf(FilterFragment filter) throws Exception {
        java.lang.reflect.Field field = FilterFragment.class.getDeclaredField("previewFragment");
        field.setAccessible(true);
        return ((PreviewFragment) field.get(filter)).bitmap;
    }

    @Test
    public void aChosenFrameIsMovedAndDrawnRoundTheSavedPicture() throws Exception {
        ImageEditorActivity editor = open(previewIntent("FRAME"));
        FrameEditorFragment frames = (FrameEditorFragment) editor.editHistory;
        ViewGroup list = (ViewGroup) editor.findViewById(R.id.editor_frame_thumb_list);
        // The frame strip is ready when it holds 31 thumbnails.
        waitUntil(() -> list.getChildCount() == 31);
        tapItem(list, 1);
        // Position 1 in the strip selects the frame with id 1.
        assertEquals(1, EditorState.getInstance().frameInfo.getFrameId());
        assertTrue(editor.findViewById(R.id.image_editor_save_btn).isEnabled());

        // spread two fingers to zoom in, then drag the picture behind the frame
        View source = frames.sourceFragment.getView();
        float cx = source.getWidth() / 2f, cy = source.getHeight() / 2f;
        touch(source, MotionEvent.ACTION_DOWN, cx - 20, cy);
        // The second finger goes down; its pointer index, 1, is shifted into the action's index
        // bits as MotionEvent expects.
        touch(source, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        // Both fingers move outward, from 40 px apart to 80 px apart, which is a pinch that zooms
        // in.
        touch(source, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        touch(source, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40, cy, cx + 40, cy);
        touch(source, MotionEvent.ACTION_UP, cx - 40, cy);
        // The zoom must record at least one operation; the count is kept so the drag can be shown
        // to add more.
        int zoomed = SourceFragment.operations.size();
        assertTrue(zoomed > 0);
        RectF before = new RectF(frames.sourceFragment.getCropRect());
        touch(source, MotionEvent.ACTION_DOWN, cx, cy);
        touch(source, MotionEvent.ACTION_MOVE, cx + 10, cy + 5);
        touch(source, MotionEvent.ACTION_UP, cx + 10, cy + 5);
        waitUntil(() -> SourceFragment.operations.size() > zoomed);
        // The drag must move the crop rectangle of the picture behind the frame.
        assertFalse(before.equals(frames.sourceFragment.getCropRect()));

        Bitmap saved = save(editor, new File(dir, "shot_edit_1.jpeg").getPath());
        // The saved picture keeps the photo's 4:3 shape.
        assertEquals(4f / 3f, saved.getWidth() / (float) saved.getHeight(), 0.01f);
        assertTrue("a photo's size, not the frame art's", saved.getWidth() >= 640);
        // The frame art's corner pixel stands for its colour and is expected at the middle of the
        // left edge and of the bottom edge of the save.
        int frameColor = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_01).getPixel(0, 0);
        assertColor(frameColor, saved, 0.01f, 0.5f);
        assertColor(frameColor, saved, 0.5f, 0.99f);
        // Inside the frame, at 0.3,0.3, the zoomed photo still shows the top-left colour.
        assertColor(TL, saved, 0.3f, 0.3f);
    }

    @Test
    public void cancelWithUnsavedChangesAsksFirst() throws Exception {
        ImageEditorActivity editor = open(previewIntent("ROTATE"));
        editor.onBackPressed();
        // With no change, back leaves at once without a dialog.
        assertTrue("nothing changed: leaves at once", editor.isFinishing());

        tearDown();
        ImageEditorActivity changed = open(previewIntent("ROTATE"));
        click(changed, R.id.editor_rotate_btn_clock_wise);
        changed.onBackPressed();
        // With a change, back opens a confirmation instead of finishing.
        assertFalse(changed.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(changed.getString(R.string.dialog_image_edit_cancel_confirm), shadowOf(dialog).getMessage());
        // The negative button keeps the editor open; a second back and the positive button then
        // finish it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(changed.isFinishing());
        changed.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertTrue(changed.isFinishing());
        // Leaving this way writes no edit file.
        assertFalse(new File(dir, "shot_edit_1.jpeg").exists());
    }

    @Test
    public void logOutFromTheMenuWithCloudAutoSaveOn() throws Exception {
        // The backup service is bound before the editor opens.
        BackupTestSupport.bindService(RuntimeEnvironment.getApplication());
        ImageEditorActivity editor = open(previewIntent("ROTATE"));
        LoginAccountManager.getBaseInstance().login("kim", "secret", true, LoginAccountManager.LoginType.NormalLogin);
        // Logging in readies the data manager; the wait holds until it reports ready.
        waitUntil(DataManager::isReady);
        SettingsManager.getInstance(editor).getAppPrefs().setBackupEnabled(true);
        shadowOf(editor).clickMenuItem(R.id.preview_menu_login);
        // The login menu item, used while logged in, leaves the data manager no longer ready.
        assertFalse(DataManager.isReady());
    }

    @Test
    public void theEditsSurviveARestartOfTheActivity() throws Exception {
        Intent intent = previewIntent("FILTER");
        // The controller is kept so the activity can be taken through save-state and destroy by
        // hand.
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup();
        ImageEditorActivity editor = controller.get();
        waitUntil(() -> editor.editHistory != null);
        ViewGroup list = (ViewGroup) editor.findViewById(R.id.editor_filter_thumb_list);
        waitUntil(() -> list.getChildCount() > 1);
        Bitmap before = editor.editBitmap;
        tapItem(list, 1);
        waitUntil(() -> editor.editBitmap != before);
        // Switching to the rotate tab keeps the filter already applied to the edit bitmap.
        editor.tabHost.setCurrentTabByTag(EditTabType.ROTATE.toString());
        waitUntil(() -> editor.editHistory instanceof com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.rotate.RotateFragment
                && editor.findViewById(R.id.editor_rotate_btn_clock_wise) != null);
        // The turn made after the filter is the edit the restore must keep as an operation.
        click(editor, R.id.editor_rotate_btn_clock_wise);

        Bundle state = new Bundle();
        // State is saved first, then the activity is paused, stopped and destroyed in the order
        // Android uses.
        controller.saveInstanceState(state).pause().stop().destroy();
        // a new process: nothing kept but the saved state
        tearDown();
        ImageEditorActivity restored = Robolectric.buildActivity(ImageEditorActivity.class, intent)
                .setup(state).get();
        // back on the tab in use, with the filter and the turn
        waitUntil(() -> restored.editHistory instanceof com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.rotate.RotateFragment
                && restored.editBitmap != null
                && !restored.isDestroyed() && restored.findViewById(R.id.image_editor_save_btn).isEnabled());
        // One operation, the turn; the filter shows in the yellow top-left of the restored bitmap
        // instead.
        assertEquals(1, SourceFragment.operations.size());
        assertNotNull(restored.sourceUri);
        assertColor(Color.YELLOW, restored.editBitmap, 0.25f, 0.25f);
        Bitmap saved = save(restored, new File(dir, "shot_edit_1.jpeg").getPath());
        // Traced: the filtered quarters are yellow, magenta, black, green; turned clockwise the
        // top row becomes black, yellow and the bottom green, magenta.
        assertQuarters(saved, Color.BLACK, Color.YELLOW, Color.GREEN, Color.MAGENTA);
    }
}
