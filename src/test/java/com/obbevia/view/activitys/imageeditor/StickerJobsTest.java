/*
 * Drives the sticker tab of the image editor through its picker screens under Robolectric. Each
 * test opens the editor straight on the sticker tab for a photo written under external storage,
 * presses a tab button, builds the started screen from its recorded intent, works it, and passes
 * its result back through the editor's shadow as Android would. A sticker server is started per
 * test and its address written into the settings preferences before the editor is built. Stamps
 * are checked through the controller's list and the shared EditorState, whose static parts and the
 * pickers' static lists tearDown clears. Pager scrolls and animations move only when drawn, so
 * waits draw the screens on each poll.
 */
package com.obbevia.view.activitys.imageeditor;

import static com.obbevia.view.activitys.imageeditor.ImageEditorJobsTest.assertColor;
import static com.obbevia.view.activitys.imageeditor.ImageEditorJobsTest.click;
import static com.obbevia.view.activitys.imageeditor.ImageEditorJobsTest.makePhoto;
import static com.obbevia.view.activitys.imageeditor.ImageEditorJobsTest.tapItem;
import static com.obbevia.view.activitys.imageeditor.ImageEditorJobsTest.touch;
import static com.evnotra.xji.ncamera.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.loader.ImageLoader;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.Stamp;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.BrushView;
import com.nhn.android.sticker.server.StickerServer;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.DecoBrushDrawActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.DecoTextWriteActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.ToolType;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BrushFragmentTabsPager;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.StampFragmentTabsPager;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.TextFragmentTabsPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The decoration jobs of the editor's sticker tab, each from the editor's own buttons through the
 * screens it starts (the sticker, text, font, brush and style pickers), on a photo made here. The
 * sticker server is the stand-in in stubs, reached through the server-address setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StickerJobsTest.DeviceTabHost.class, StickerJobsTest.DeviceTabSpec.class})
public class StickerJobsTest {
    /** Android's own TabHost, which puts each tab's indicator in its TabWidget (the pickers read it). */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    // Having no @Implementation methods, this shadow leaves Robolectric running the framework's
    // own TabSpec code; it is listed in @Config beside DeviceTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    // Written to DCIM/Camera under external storage; a save lands beside it as shot_edit_1.jpeg.
    File photo;
    // Started in setUp and stopped in tearDown, so each test gets its own server.
    StickerServer server;
    ImageEditorActivity editor;
    // The sticker tab's fragment, read from editHistory once the editor is ready.
    StickerFragment2 deco;
    // The deco_main_layout view, which receives the taps and drags aimed at stamps.
    View layer;

    @Before
    public void setUp() throws Exception {
        TestMediaProvider.install();
        // The editor is given this path directly, with no MediaStore row or preview screen in
        // between.
        photo = makePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg"));
        // Started before the editor opens, so loading the sticker catalog can reach it.
        server = new StickerServer(StickerServer.defaultRoot());
        server.start();
        // commit writes synchronously, so the address is in the preferences before the editor
        // reads the server address.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(ServerAddress.KEY, server.getAddress()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        EditorState.release();
        SourceFragment.operations = null;
        ImageEditorActivity.currentTab = null;
        // stickerLoader is static and its loadFinished is waited on, so without clearing it the
        // next test would see the previous load as finished.
        ImageEditorActivity.stickerLoader = null;
        // The pickers keep recent stamps, recent brush effects and tab tags in static lists;
        // clearing them keeps one test's picks out of the next one's picker.
        StampFragmentTabsPager.recentStamps.clear();
        BrushFragmentTabsPager.recentEffects.clear();
        TextFragmentTabsPager.tabTags.clear();
    }

    /** The editor on its sticker tab, once the picture shows and the sticker catalog is loaded. */
    void openEditor() throws Exception {
        // tab_name opens the sticker tab directly, and fullpath names the picture to edit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
                .putExtra("tab_name", EditTabType.STICKER.name()).putExtra("fullpath", photo.getPath());
        editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        // Ready when the sticker fragment is current, the source shows the image in a non-empty
        // rectangle and the catalog load has finished.
        waitUntil(() -> editor.editHistory instanceof StickerFragment2 && source() != null
                && !source().getDisplayRect().isEmpty() && ImageEditorActivity.stickerLoader.loadFinished);
        deco = (StickerFragment2) editor.editHistory;
        layer = editor.findViewById(R.id.deco_main_layout);
    }

    SourceFragment source() {
        // The source layer of the sticker tab, looked up by its tag each time.
        return (SourceFragment) editor.getSupportFragmentManager().findFragmentByTag("sticker_src_fragment");
    }

    /** Presses a button of the sticker tab and returns the screen it starts, built from its intent. */
    <T extends Activity> T start(int button, Class<T> screen) throws Exception {
        click(editor, button);
        // peek leaves the request queued, so deliver can take it off later and answer it.
        ShadowActivity.IntentForResult started = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The screen is built from the exact intent the editor started, extras included.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands a finished screen's result back to the editor, as Android does. */
    void deliver(Activity finished) {
        // The screen must have finished, with its result set, before the result is passed on.
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Answers the editor's queued request with the screen's result code and data, reaching the
        // editor's result handling.
        shadowOf(editor).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Picks item {@code index} of sticker picker tab {@code tab}; returns the stamp it adds. */
    Stamp addSticker(int tab, int index) throws Exception {
        // The count before, to prove that exactly one stamp is added.
        int before = deco.decoController.stamps.size();
        StampFragmentTabsPager picker = start(R.id.stamp_btn, StampFragmentTabsPager.class);
        ((TabHost) picker.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        clickGridItem(picker, R.id.stamp_grid, index);
        deliver(picker);
        assertEquals(before + 1, deco.decoController.stamps.size());
        // Index 0 is taken as the stamp just added.
        return deco.decoController.stamps.get(0);
    }

    /**
     * Waits for the condition while the screens are drawn frame by frame, as a display does (the
     * pager's scroll and the views' animations move on when drawn).
     */
    static void until(Callable<Boolean> condition, Activity... screens) throws Exception {
        // On every poll each laid-out screen's decor view is drawn into a throwaway bitmap, then
        // the condition is read.
        waitUntil(() -> {
            for (Activity screen : screens) {
                View root = screen.getWindow().getDecorView();
                // Screens not yet laid out are skipped, since a bitmap of width or height 0 cannot
                // be created.
                if (root.getWidth() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            return condition.call();
        });
    }

    /** Clicks cell {@code index} of the first row of the grid in view, once its image shows. */
    static void clickGridItem(Activity picker, int gridId, int index) throws Exception {
        // A one-element array lets the lambda hand the found cell back out.
        View[] cell = new View[1];
        until(() -> {
            ListView grid = (ListView) shownView(picker.findViewById(R.id.pager), gridId);
            // Rows of the grid are ViewGroups of cells: child 0 is the first row and index picks
            // the cell within it.
            cell[0] = grid == null || grid.getChildCount() == 0 ? null
                    : ((ViewGroup) grid.getChildAt(0)).getChildAt(index).findViewById(R.id.stamp_item_image);
            // The cell is clicked only once its ImageView has a drawable.
            return cell[0] != null && ((ImageView) cell[0]).getDrawable() != null;
        }, picker);
        assertTrue(cell[0].performClick());
    }

    /** The view with this id on the pager's page in view, once the page is all in view. */
    static View shownView(View view, int id) {
        Rect shown = new Rect();
        // A match must have the id and be fully visible across its width, so a page only partly
        // scrolled into view is passed over.
        if (view.getId() == id && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()) {
            return view;
        }
        // Depth-first through the children; the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownView(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger on the stamp away from its handle, moved so the stamp's centre lands on {@code to}. */
    void move(Stamp stamp, Point to) throws Exception {
        // The finger starts 20 px left of and 20 px below the centre, away from the handle at the
        // top right, and keeps that offset, so the centre ends at to: centre (100,200) to
        // (140,230) drags from (80,220) to (120,250).
        drag(layer, new Point(stamp.position.x - 20, stamp.position.y + 20), new Point(to.x - 20, to.y + 20));
    }

    static void drag(View view, Point from, Point to) throws Exception {
        touch(view, MotionEvent.ACTION_DOWN, from.x, from.y);
        // Four equal steps: from (20,40) to (120,40) the moves reach x = 45, 70, 95 and 120.
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 4f, from.y + (to.y - from.y) * i / 4f);
        }
        touch(view, MotionEvent.ACTION_UP, to.x, to.y);
        waitUntil(() -> true);
    }

    /** A tap after a pause, so that it is not taken for the second half of a double tap. */
    void tap(int x, int y) throws Exception {
        // 400 ms of looper time first, so this tap is not paired with an earlier one as a double
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        touch(layer, MotionEvent.ACTION_UP, x, y);
        waitUntil(() -> true);
    }

    /** Where the stamp's resize handle is: the image's top right corner on screen. */
    static Point handleOf(Stamp stamp) {
        // The image's top-right corner, (width, 0) in image coordinates, is mapped through the
        // ImageView's matrix to screen coordinates.
        float[] corner = {stamp.item.width, 0};
        stamp.imageView.getImageMatrix().mapPoints(corner);
        return new Point((int) corner[0], (int) corner[1]);
    }

    /** Draws the editor through its 400 ms delete animation. */
    void settleAnimations() throws Exception {
        // 600 ms covers the 400 ms animation with room to spare; drawing on each poll lets it
        // advance.
        long end = android.os.SystemClock.uptimeMillis() + 600;
        until(() -> android.os.SystemClock.uptimeMillis() > end, editor);
    }

    @Test
    public void aBuiltInStampIsAddedThenMovedResizedAndTurnedWithItsHandleAndUndone() throws Exception {
        openEditor();
        // Item 0 of picker tab 1.
        Stamp stamp = addSticker(1, 0);
        assertEquals(R.drawable.stamp_message_01, stamp.item.resourceId);
        View frame = editor.findViewById(R.id.editor_sticker_frame_fragment_frame);
        // A new stamp is placed at the centre of the sticker frame.
        assertEquals(new Point(frame.getWidth() / 2, frame.getHeight() / 2), stamp.position);
        assertEquals(1, EditorState.getInstance().stickers.size());
        assertTrue(editor.findViewById(R.id.image_editor_save_btn).isEnabled());

        Point start = new Point(stamp.position);
        move(stamp, new Point(start.x + 40, start.y + 30));
        assertEquals(new Point(start.x + 40, start.y + 30), stamp.position);
        // The move also updates the shared state's sticker.
        assertEquals(start.x + 40, EditorState.getInstance().stickers.get(0).x);

        // the handle pulled out to twice its distance, then a quarter turn round the centre
        Point c = stamp.position, h = handleOf(stamp);
        float zoom = stamp.zoomX;
        // out doubles the centre-to-handle vector; turned rotates out by 90 degrees about the
        // centre, (dx,dy) becoming (-dy,dx): (50,-50) becomes (50,50).
        Point out = new Point(c.x + 2 * (h.x - c.x), c.y + 2 * (h.y - c.y));
        Point turned = new Point(c.x - (out.y - c.y), c.y + (out.x - c.x));
        touch(layer, MotionEvent.ACTION_DOWN, h.x, h.y);
        touch(layer, MotionEvent.ACTION_MOVE, out.x, out.y);
        touch(layer, MotionEvent.ACTION_MOVE, turned.x, turned.y);
        touch(layer, MotionEvent.ACTION_UP, turned.x, turned.y);
        waitUntil(() -> true);
        // Twice the distance gives twice the zoom, within 10 percent.
        assertEquals(2 * zoom, stamp.zoomX, 0.1f * zoom);
        assertEquals(90f, stamp.rotation, 2f);
        assertEquals(90f, EditorState.getInstance().stickers.get(0).rotation, 2f);

        // The first undo reverts the handle gesture, zoom and turn together; the second reverts
        // the move.
        click(editor, R.id.deco_undo_btn);
        assertEquals(zoom, stamp.zoomX, 0.05f * zoom);
        assertEquals(0f, stamp.rotation, 0.5f);
        click(editor, R.id.deco_undo_btn);
        assertEquals(start, stamp.position);
        assertEquals(start.x, EditorState.getInstance().stickers.get(0).x);
    }

    @Test
    public void aStampDroppedBelowThePictureIsDeletedAndUndoBringsItBack() throws Exception {
        openEditor();
        // Item 1 of picker tab 2.
        Stamp stamp = addSticker(2, 1);
        int bottom = source().getContentView().getBottom();
        // The layer must reach at least 30 px below the picture, leaving room to drop the stamp
        // there.
        assertTrue(layer.getHeight() > bottom + 30);
        // Dropped 10 px below the bottom of the picture.
        move(stamp, new Point(stamp.position.x, bottom + 10));
        settleAnimations();
        // After the delete animation the stamp is hidden and gone from the shared state; undo
        // shows the same object again.
        assertFalse(stamp.visible);
        assertTrue(EditorState.getInstance().stickers.isEmpty());

        click(editor, R.id.deco_undo_btn);
        assertTrue(stamp.visible);
        assertEquals(1, EditorState.getInstance().stickers.size());
    }

    @Test
    public void clearAllAsksFirstThenRemovesEveryStamp() throws Exception {
        openEditor();
        addSticker(1, 0);
        addSticker(1, 1);
        click(editor, R.id.deco_clearall_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.clear_all), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps both stamps.
        assertEquals(2, deco.decoController.snapshotStamps().size());

        click(editor, R.id.deco_clearall_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleAnimations();
        assertTrue(deco.decoController.snapshotStamps().isEmpty());
        assertTrue(EditorState.getInstance().stickers.isEmpty());

        // one undo brings back everything the clear removed
        click(editor, R.id.deco_undo_btn);
        // A single undo restores both stamps and both entries of the shared state.
        assertEquals(2, deco.decoController.snapshotStamps().size());
        assertEquals(2, EditorState.getInstance().stickers.size());
    }

    @Test
    public void withContinuousAddATapPutsAnotherOfTheLastStampThere() throws Exception {
        openEditor();
        Stamp first = addSticker(1, 2);
        tap(30, 30);
        // Without continuous add, a tap on free space adds nothing.
        assertEquals(1, deco.decoController.stamps.size());

        click(editor, R.id.deco_continuous_add_stamp_btn);
        assertTrue(deco.decoController.isContinuousAdd());
        tap(30, 30);
        assertEquals(2, deco.decoController.stamps.size());
        // The copy at index 0 is a new Stamp at the tap point, with the last stamp's image and
        // zoom.
        Stamp copy = deco.decoController.stamps.get(0);
        assertNotSame(first, copy);
        assertEquals(new Point(30, 30), copy.position);
        assertEquals(first.item.resourceId, copy.item.resourceId);
        assertEquals(first.zoomX, copy.zoomX, 1e-3f);

        // Undo removes only the copy, in the list and in the shared state.
        click(editor, R.id.deco_undo_btn);
        assertEquals(1, deco.decoController.stamps.size());
        assertEquals(1, EditorState.getInstance().stickers.size());
    }

    @Test
    public void aTextStampIsWrittenInTheChosenColourAndFont() throws Exception {
        File font = SystemFonts.install();
        openEditor();
        // an empty text adds no stamp, and the editor stays open
        DecoTextWriteActivity empty = start(R.id.text_btn, DecoTextWriteActivity.class);
        // OK on an empty text box.
        click(empty, R.id.text_ok_btn);
        deliver(empty);
        assertEquals(0, deco.decoController.stamps.size());
        assertFalse(editor.isFinishing());

        DecoTextWriteActivity text = start(R.id.text_btn, DecoTextWriteActivity.class);
        // Position 2 of the colour strip; the same position in the colour array gives the value
        // the written bitmap must contain.
        tapItem((ViewGroup) text.findViewById(R.id.text_stamp_color_list), 2);
        int red = text.getResources().getIntArray(R.array.text_stamp_color_array)[2];

        text.onFontSelectionClick(null);
        TextFragmentTabsPager fonts = Robolectric.buildActivity(TextFragmentTabsPager.class,
                shadowOf(text).peekNextStartedActivityForResult().intent).setup().get();
        ListView[] list = new ListView[1];
        until(() -> (list[0] = (ListView) shownView(fonts.findViewById(R.id.pager), R.id.font_list)) != null
                && list[0].getChildCount() > 0, fonts);
        int row = 0;
        // Finds the row whose label is the installed font's file name without .ttf.
        while (!font.getName().replace(".ttf", "").equals(
                ((TextView) list[0].getChildAt(row).findViewById(R.id.font_item_text)).getText().toString())) {
            row++;
        }
        list[0].performItemClick(list[0].getChildAt(row), row, 0);
        // Passes the font picker's result back to the text screen, as Android would.
        shadowOf(text).receiveResult(shadowOf(text).getNextStartedActivityForResult().intent,
                shadowOf(fonts).getResultCode(), shadowOf(fonts).getResultIntent());
        TextView box = (TextView) text.findViewById(R.id.text_stamp_edit_text);
        // After the choice, the text box no longer uses the default typeface.
        assertNotSame(Typeface.DEFAULT, box.getTypeface());

        box.setText("Hi");
        click(text, R.id.text_ok_btn);
        waitUntil(text::isFinishing);
        deliver(text);
        Stamp stamp = deco.decoController.stamps.get(0);
        assertEquals(ToolType.TEXT, stamp.toolType);
        // A text stamp is rendered to a bitmap that the application caches under the stamp's cache
        // key.
        Bitmap written = ((Controller) editor.getApplication()).getCachedStampBitmap(stamp.item.cacheKey);
        assertTrue(countColour(written, red) > 0);
    }

    // Counts pixels whose red, green and blue match exactly; 0xffffff masks out alpha.
    static int countColour(Bitmap bitmap, int colour) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) & 0xffffff) == (colour & 0xffffff)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void theBrushDrawsAtTwoThicknessesErasesUndoesClearsAndTakesAStyle() throws Exception {
        openEditor();
        DecoBrushDrawActivity brush = start(R.id.brush_btn, DecoBrushDrawActivity.class);
        BrushView canvas = (BrushView) brush.findViewById(R.id.brush_view);
        View undo = brush.findViewById(R.id.image_editor_undo_btn);
        // Undo is disabled before any stroke.
        assertFalse(undo.isEnabled());

        click(brush, R.id.image_editor_brush_size_01_btn);
        drag(canvas, new Point(20, 40), new Point(120, 40));
        // A horizontal stroke at the thinnest size gives bounds 8 px tall, y 36 to 44 around y =
        // 40.
        assertEquals(6 + 2, canvas.getBounds().height());
        assertTrue(undo.isEnabled());
        click(brush, R.id.image_editor_brush_size_06_btn);
        assertTrue(brush.findViewById(R.id.image_editor_brush_size_06_btn).isSelected());
        drag(canvas, new Point(40, 200), new Point(140, 200));
        // Union of both strokes: the first spans 16 to 124 and 36 to 44; the thicker second
        // reaches 24 px past its ends, 16 to 164 and 176 to 224.
        assertEquals(new Rect(16, 36, 164, 224), canvas.getBounds());

        click(brush, R.id.image_editor_eraser_btn);
        assertTrue(brush.findViewById(R.id.image_editor_eraser_btn).isSelected());
        drag(canvas, new Point(70, 0), new Point(70, 300));
        // The bitmap uses bounds coordinates, so canvas point (70,200) is pixel (54,164); the
        // eraser's vertical stroke through x = 70 clears it to 0.
        assertEquals(0, canvas.getBitmap().getPixel(70 - 16, 200 - 36));
        click(brush, R.id.image_editor_undo_btn);
        // Undo brings the erased part of the stroke back.
        assertTrue(canvas.getBitmap().getPixel(70 - 16, 200 - 36) != 0);
        click(brush, R.id.image_editor_clear_btn);
        // Clear leaves empty bounds, and the header save is disabled with nothing drawn.
        assertTrue(canvas.getBounds().isEmpty());
        assertFalse(brush.findViewById(R.id.image_editor_header_savebtn).isEnabled());

        // a neon style from the style picker
        brush.onClickStyle(null);
        BrushFragmentTabsPager styles = Robolectric.buildActivity(BrushFragmentTabsPager.class,
                shadowOf(brush).peekNextStartedActivityForResult().intent).setup().get();
        ((TabHost) styles.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        clickGridItem(styles, R.id.brush_grid, 0);
        shadowOf(brush).receiveResult(shadowOf(brush).getNextStartedActivityForResult().intent,
                shadowOf(styles).getResultCode(), shadowOf(styles).getResultIntent());
        drag(canvas, new Point(40, 100), new Point(160, 100));
        Bitmap drawn = canvas.getBitmap();
        // The centre of the drawn bitmap must be near this colour, within 60 in summed channel
        // difference.
        assertColourNear(0xff76ff03, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        click(brush, R.id.image_editor_header_savebtn);
        deliver(brush);
        Stamp stamp = deco.decoController.stamps.get(0);
        assertEquals(ToolType.BRUSH, stamp.toolType);
        // The brush stamp is as wide as the drawn bitmap.
        assertEquals(drawn.getWidth(), stamp.item.width);
    }

    @Test
    public void underATurkishLocaleTheBuiltInStampsAndBrushStylesAreListed() throws Exception {
        // The default locale is JVM-wide, so it is restored in finally to keep it from leaking
        // into other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            openEditor();
            assertEquals(R.drawable.stamp_kirakira_01, addSticker(2, 0).item.resourceId);

            DecoBrushDrawActivity brush = start(R.id.brush_btn, DecoBrushDrawActivity.class);
            brush.onClickStyle(null);
            BrushFragmentTabsPager styles = Robolectric.buildActivity(BrushFragmentTabsPager.class,
                    shadowOf(brush).peekNextStartedActivityForResult().intent).setup().get();
            ((TabHost) styles.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            clickGridItem(styles, R.id.brush_grid, 0);
            // The style picker returns its choice as the brushEffectImageId extra.
            assertEquals(R.drawable.brush_simple_01, shadowOf(styles).getResultIntent().getIntExtra("brushEffectImageId", 0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // The same measure as assertColor: summed absolute differences of red, green and blue, alpha
    // ignored.
    static void assertColourNear(int expected, int actual) {
        int diff = Math.abs(((expected >> 16) & 0xff) - ((actual >> 16) & 0xff))
                + Math.abs(((expected >> 8) & 0xff) - ((actual >> 8) & 0xff)) + Math.abs((expected & 0xff) - (actual & 0xff));
        assertTrue(String.format("expected %08x, was %08x", expected, actual), diff < 60);
    }

    @Test
    public void aStickerPackIsDownloadedFromTheServerAndOneOfItsStickersUsed() throws Exception {
        openEditor();
        StampFragmentTabsPager picker = start(R.id.stamp_btn, StampFragmentTabsPager.class);
        TabHost tabs = (TabHost) picker.findViewById(android.R.id.tabhost);
        assertEquals(3 + 2, tabs.getTabWidget().getTabCount());
        // Opening tab 3 brings up a confirm dialog fragment tagged dialog.
        tabs.setCurrentTab(3);
        until(() -> picker.getSupportFragmentManager().findFragmentByTag("dialog") != null, picker);
        AlertDialog confirm = (AlertDialog) ((DialogFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        // After the negative button the pack is still fetched, shown by the loader's list 0 and
        // the server's request log.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> ImageEditorActivity.stickerLoader.getStickerList(0) != null, picker);
        assertTrue(server.getRequests().contains("/app/camerapp/stickers-dev/ko/animal/animal_02.png"));

        clickGridItem(picker, R.id.stamp_grid, 1);
        deliver(picker);
        Stamp stamp = deco.decoController.stamps.get(0);
        // The downloaded sticker is keyed by its file name without the extension and is 80 px
        // wide.
        assertEquals("animal_02", stamp.item.cacheKey);
        assertEquals(80, stamp.item.width);
        assertNotNull(stamp.imageView.getDrawable());
    }

    @Test
    public void savingDrawsEveryStampIntoTheJpegAtItsPlace() throws Exception {
        openEditor();
        Stamp moved = addSticker(1, 0);
        // the middle of the picture's top left quarter, on screen (the screen shows a smaller copy)
        float k = source().getImage().getWidth() / 640f;
        float[] topLeft = {160 * k, 120 * k};
        EditorState.getInstance().stickers.get(0).matrix.toMatrix().mapPoints(topLeft);
        move(moved, new Point((int) topLeft[0], (int) topLeft[1]));
        // A second stamp, left where it is placed.
        addSticker(2, 0);
        assertEquals(2, EditorState.getInstance().stickers.size());

        click(editor, R.id.image_editor_save_btn);
        waitUntil(editor::isFinishing);
        Bitmap saved = ImageLoader.decode(new File(photo.getParentFile(), "shot_edit_1.jpeg").getPath());
        // The moved stamp's colour is expected at the middle of the top-left quarter, the second
        // stamp's at the centre, and the bottom-right quarter stays uncovered.
        assertColor(0xffe53935, saved, 0.25f, 0.25f);
        assertColor(0xffec407a, saved, 0.5f, 0.5f);
        assertColor(ImageEditorJobsTest.BR, saved, 0.85f, 0.85f);
    }
}
