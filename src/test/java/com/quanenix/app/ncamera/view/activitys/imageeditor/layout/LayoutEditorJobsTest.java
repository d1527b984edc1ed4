/*
 * Tests the collage editor end to end under Robolectric with native graphics. Setup writes five
 * 300 by 400 JPEGs, one solid colour each, and gives each a MediaStore row; open builds the editor
 * from an intent listing the first count photos. The tests touch the drawing surface with
 * dispatched events and answer picker requests through the activity shadow. Between steps they
 * poll until every grid cell holds an image. save presses the header button, checks the preview
 * intent, the EXIF data and the single MediaStore row of the file, and decodes it so assertColor
 * can sample points given as fractions of its size.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import static com.evnotra.xji.ncamera.TestHost.waitUntil;

import com.evnotra.xji.ncamera.TestHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.album.AlbumActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.EditorSurfaceView;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.common.widget.gridview.BaseGridView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.BitmapTexture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The collage editor's jobs, opened by the intent the album's collage action sends with photos made
 * here (one solid colour each), ending in the saved JPEG, its EXIF, its MediaStore row and the
 * preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WindowSurfaceView.class, TestHost.DeviceEnvironment.class})
public class LayoutEditorJobsTest {
    // Photo i is filled with COLORS[i], so a colour sampled from a cell or from the saved image
    // tells which photo landed there.
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    final List<Uri> photos = new ArrayList<Uri>();
    // Kept so tearDown and the re-creation test can drive the editor's lifecycle.
    ActivityController<LayoutEditorActivity> controller;
    LayoutEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the device lists this app's task on top, as Android does for the app in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, LayoutEditorActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // and its free memory
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 × 1,048,576 = 536,870,912 bytes reported as available memory.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Installed before the inserts below, so the rows go to the test provider.
        TestMediaProvider.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            // 300 wide and 400 tall, so each source photo is portrait.
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            FileOutputStream out = new FileOutputStream(file);
            // Quality 95 keeps each solid colour near its value, within the tolerances of color
            // and assertColor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("mime_type", "image/jpeg");
            // The row holds only the path and MIME type; photos keeps the returned URIs in colour
            // order.
            photos.add(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        }
    }

    @After
    public void tearDown() {
        // Only an editor a test left alive is torn down; the re-creation test has already
        // destroyed its first one.
        if (editor != null && !editor.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // currentTab is static, so clearing it keeps one test's tab from leaking into the next.
        LayoutEditorActivity.currentTab = null;
    }

    @Test
    public void styleChosenForTheCountThenSavedWithExifMediaStoreRowAndPreview() throws Exception {
        open(2);
        assertEquals(2, cells().size());
        // the second two-picture style: side by side
        styleList().getOnItemSelectedListener().onItemSelected(styleList(), null, 1, 1);
        // Index 1 picks the second style; the wait also needs cell 0 taller than wide, which shows
        // the new style is in place.
        waitUntil(() -> loaded(2) && cells().get(0).getBounds().height() > cells().get(0).getBounds().width());
        Bitmap saved = save();
        // Side by side, x 0.25 and 0.75 at mid height fall in the left and right halves: photo 0
        // red, photo 1 green.
        assertColor(Color.RED, saved, 0.25f, 0.5f);
        assertColor(Color.GREEN, saved, 0.75f, 0.5f);
    }

    @Test
    public void dragSwapsTwoCellsAndAnotherStyleKeepsTheSwap() throws Exception {
        open(3);
        // Swapping cells 0 and 2 turns red, green, blue into blue, green, red.
        drag(0, 2);
        assertEquals(3, cells().size());
        // the second three-picture style: side by side
        styleList().getOnItemSelectedListener().onItemSelected(styleList(), null, 1, 1);
        waitUntil(() -> loaded(3) && cells().get(0).getBounds().height() > cells().get(0).getBounds().width());
        Bitmap saved = save();
        // Three columns centred near 0.17, 0.5 and 0.83 of the width show the swapped order after
        // the style change.
        assertColor(Color.BLUE, saved, 0.17f, 0.5f);
        assertColor(Color.GREEN, saved, 0.5f, 0.5f);
        assertColor(Color.RED, saved, 0.83f, 0.5f);
    }

    @Test
    public void changeButtonAsksTheAlbumForAPictureThatReplacesTheCell() throws Exception {
        open(2);
        // The second cell gets photo 3, yellow; the default two-picture layout stacks the cells,
        // so the samples are at y 0.25 and 0.75.
        change(1, 3);
        Bitmap saved = save();
        assertColor(Color.RED, saved, 0.5f, 0.25f);
        assertColor(Color.YELLOW, saved, 0.5f, 0.75f);
    }

    @Test
    public void addedPictureGetsTheStylesForOneMoreAndKeepsSwapsAndChanges() throws Exception {
        open(3);
        drag(0, 2);
        change(1, 3);
        assertTrue(editor.findViewById(R.id.layout_editor_add_btn).performClick());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        EditorSurfaceView before = surface();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photos.get(4)));
        // Adding a picture replaces the page's surface object, so the wait is for a new one before
        // it is shown again.
        waitUntil(() -> page().layoutEditor != before);
        showSurface();
        waitUntil(() -> loaded(4));
        Bitmap saved = save();
        // Four cells in a 2 by 2 grid: the swap put blue first, the change put yellow second, red
        // stays third and the added cyan is fourth.
        assertColor(Color.BLUE, saved, 0.25f, 0.25f);
        assertColor(Color.YELLOW, saved, 0.75f, 0.25f);
        assertColor(Color.RED, saved, 0.25f, 0.75f);
        assertColor(Color.CYAN, saved, 0.75f, 0.75f);
    }

    @Test
    public void anAddedPictureStaysWhenTheSystemMakesTheEditorAgain() throws Exception {
        open(2);
        assertTrue(editor.findViewById(R.id.layout_editor_add_btn).performClick());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photos.get(2)));
        Bundle state = new Bundle();
        // State is saved before destroy, as the system does before it makes the activity again.
        controller.pause().stop().saveInstanceState(state).destroy();
        // the system makes it again from the album's intent, as it was sent, and the saved state
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LayoutEditorActivity.class);
        // The intent lists only the two photos the album sent, so the third picture can come only
        // from the saved state.
        launch.putParcelableArrayListExtra("image_list", new ArrayList<PictureInfoVO>(editor.pictures.subList(0, 2)));
        controller = Robolectric.buildActivity(LayoutEditorActivity.class, launch).setup(state);
        editor = controller.get();
        showSurface();
        waitUntil(() -> loaded(3));
        assertEquals(3, editor.pictures.size());
        // Cell 2 must show photo 2's blue, not just exist.
        assertEquals(COLORS[2], color(cells().get(2)));
    }

    @Test
    public void aSeventhPictureIsRefusedAndTheSixStay() throws Exception {
        // photos grows to seven entries, photos 0 to 4 then 0 and 1 again, so open(6) has six URIs
        // to list.
        for (int i = 0; i < 2; i++) {
            photos.add(photos.get(i));
        }
        open(6);
        assertTrue(editor.findViewById(R.id.layout_editor_add_btn).performClick());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The seventh pick is photo 4; the editor must refuse it with a dialog and keep six cells.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photos.get(4)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.dialog_layout_too_many_pictures), shadowOf(dialog).getMessage().toString());
        assertEquals(6, editor.pictures.size());
        assertEquals(6, cells().size());
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        open(2);
        // Back only shows the dialog; the editor finishes only after the positive button is
        // pressed.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theOptionsMenuShowsAndOpensTheSettings() throws Exception {
        open(2);
        RoboMenu menu = new RoboMenu(editor);
        // The panel callbacks are called by hand to fill and prepare the menu as the window would.
        editor.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        editor.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        shadowOf(editor).clickMenuItem(R.id.menu_setting);
        assertEquals(MainSettingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** The editor as the album's collage action opens it, once its cells show the pictures. */
    void open(int count) throws Exception {
        ArrayList<PictureInfoVO> list = new ArrayList<PictureInfoVO>();
        for (int i = 0; i < count; i++) {
            // Each picture is described from the app context and the photo's content URI.
            list.add(new PictureInfoVO(RuntimeEnvironment.getApplication(), photos.get(i)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayoutEditorActivity.class);
        intent.putParcelableArrayListExtra("image_list", list);
        controller = Robolectric.buildActivity(LayoutEditorActivity.class, intent).setup();
        editor = controller.get();
        showSurface();
        // open returns only once every cell has its image, so tests start from a loaded collage.
        waitUntil(() -> loaded(count));
    }

    LayoutEditorFragment page() {
        return (LayoutEditorFragment) editor.linkPictureFragment;
    }

    /** The window brings up the editor's surface once the page has placed it. */
    void showSurface() throws Exception {
        // The surface needs a non-zero width from layout before the window can bring it up.
        waitUntil(() -> page() != null && page().layoutEditor != null && page().layoutEditor.getWidth() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The surface is brought up at 600 by 800.
        WindowSurfaceView.show(surface(), 600, 800);
    }

    /** Holds cell from, drags it onto cell to and lets go. */
    void drag(int from, int to) {
        Rect a = cells().get(from).getBounds();
        Rect b = cells().get(to).getBounds();
        touch(surface(), MotionEvent.ACTION_DOWN, a.exactCenterX(), a.exactCenterY());
        // The one-second idle while the finger is down is the hold before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The first move stops 5 pixels short, so the drag has a move before the one that lands on
        // the target's centre.
        touch(surface(), MotionEvent.ACTION_MOVE, b.exactCenterX(), b.exactCenterY() - 5);
        touch(surface(), MotionEvent.ACTION_MOVE, b.exactCenterX(), b.exactCenterY());
        touch(surface(), MotionEvent.ACTION_UP, b.exactCenterX(), b.exactCenterY());
    }

    /** Changes the cell's picture through its change button and the album, to the photo. */
    void change(int cell, int photo) throws Exception {
        // Child 0 of a cell is its change button; a tap at its centre asks the album for a
        // picture.
        Rect bounds = ((GridNode) cells().get(cell).getChildren().get(0)).getBounds();
        touch(surface(), MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY());
        touch(surface(), MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY());
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals(AlbumActivity.class.getName(), request.getComponent().getClassName());
        // Paused before the result and resumed after it, as when the album returns to the editor.
        controller.pause();
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photos.get(photo)));
        controller.resume();
        // Waits until every cell is loaded and this cell's centre shows the chosen photo's colour.
        waitUntil(() -> loaded(cells().size()) && color(cells().get(cell)) == COLORS[photo]);
    }

    EditorSurfaceView surface() {
        return page().layoutEditor;
    }

    com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView styleList() {
        return page().layoutView.styleList;
    }

    List<GridNode> cells() {
        try {
            Field field = LayoutEditorFragment.class.getDeclaredField("layoutEditorPresenter");
            field.setAccessible(true);
            // The presenter is private, so reflection reads it; a null root yields an empty list,
            // so loaded simply returns false.
            GridNode root = ((BaseGridView) field.get(page())).getController();
            return root == null ? new ArrayList<GridNode>() : root.getChildren();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean loaded(int count) {
        // False until the page, its surface and the expected number of cells exist.
        if (page() == null || page().layoutEditor == null || cells().size() != count) {
            return false;
        }
        for (GridNode cell : cells()) {
            if (cell.getImage() == null) {
                return false;
            }
        }
        return true;
    }

    static int color(GridNode cell) {
        Bitmap bitmap = ((BitmapTexture) cell.getImage().target).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel is rounded to 0 or 255: a decoded red of (254, 1, 0) gives (255, 0, 0),
        // which equals Color.RED.
        return Color.rgb(Math.round(Color.red(pixel) / 255f) * 255, Math.round(Color.green(pixel) / 255f) * 255,
                Math.round(Color.blue(pixel) / 255f) * 255);
    }

    /** Presses save; returns the saved JPEG after checking its EXIF, its row and the preview. */
    Bitmap save() throws Exception {
        assertTrue(editor.findViewById(R.id.image_editor_header_savebtn).performClick());
        // The editor finishes after saving, then the started preview intent carries the saved
        // file's path.
        waitUntil(editor::isFinishing);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("fullpath");
        assertSavedWithExifAndRow(path);
        return BitmapFactory.decodeFile(path);
    }

    /** A JPEG the app saved: its EXIF names the app's camera, and it has one MediaStore row. */
    public static void assertSavedWithExifAndRow(String path) throws java.io.IOException {
        assertTrue(new File(path).exists());
        // read from the bytes: Robolectric's file-descriptor reads can land on another open file
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(Files.readAllBytes(new File(path).toPath())));
        // The Make tag must begin with the app's camera name.
        assertTrue(exif.getAttribute(ExifInterface.TAG_MAKE).startsWith("SnapPix"));
        // Matches on the _data path; exactly one row must exist for the saved file.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[] {path}, null);
        assertNotNull(row);
        assertEquals(1, row.getCount());
        row.close();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with meta state 0; idling afterwards runs work the
        // touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }


    public static void assertColor(int expected, Bitmap bitmap, float fx, float fy) {
        // Fractions are truncated to pixels: on a 1000-pixel-wide image, fx 0.17 samples x 170.
        int actual = bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
        int diff = Math.abs(Color.red(actual) - Color.red(expected)) + Math.abs(Color.green(actual) - Color.green(expected))
                + Math.abs(Color.blue(actual) - Color.blue(expected));
        // The summed channel difference must stay under 90: a sample of (240, 20, 10) against red
        // gives 15 + 20 + 10 = 45 and passes.
        assertTrue(String.format("expected %08x, was %08x", expected, actual), diff < 90);
    }
}
