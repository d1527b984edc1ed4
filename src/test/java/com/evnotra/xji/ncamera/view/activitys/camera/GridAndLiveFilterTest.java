/*
 * Drives collage and live-filter capture end to end on the camera screen. setUp installs
 * CameraHost, reports 512 MiB of free memory and a GL ES 2 device through the ActivityManager
 * shadow, and then launches CameraActivity. Each test raises its GL surface by hand with the no-op
 * GL proxy and shoots while DeviceCamera paints a chosen colour, then decodes the saved JPEG to
 * compare pixels. DeviceCamera.color and the LiveFilterLib singleton are shared across tests, so
 * tearDown restores the colour and releases the engine. The helpers tap cells at their centres and
 * wait on the GL thread while pumping the main looper.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.CameraGridView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.GridLayoutController;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.LiveFilterRenderer;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.nhn.android.common.image.filter.ImageFilter;
import com.nhn.android.common.image.filter.LiveFilterLib;
import com.nhn.android.device.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static com.quanenix.app.ncamera.view.activitys.imageeditor.layout.LayoutEditorJobsTest.assertColor;
import static com.quanenix.app.ncamera.view.activitys.imageeditor.layout.LayoutEditorJobsTest.assertSavedWithExifAndRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage and live-filter modes of the camera screen, on the camera stand-in. The GL
 * thread draws nothing here: the test brings each GL surface up as Android would (a GL that does
 * nothing) and checks the pixels of the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
public class GridAndLiveFilterTest {
    // A GL10 whose every call returns null; it is handed to onSurfaceCreated and onSurfaceChanged
    // so the renderers' setup code runs without drawing anything.
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);
    private CameraActivity activity;

    @Before
    public void setUp() {
        CameraHost.install(100);
        // the device's free memory
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 × 1,048,576 = 536,870,912 bytes, reported as the device's available
        // memory.
        memory.availMem = 512L << 20;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        // and OpenGL ES 2, which the live filter needs
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 reads as version 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf(manager).setDeviceConfigurationInfo(gl);
        activity = CameraHost.launch(CameraHost.launcherIntent());
    }

    @After
    public void tearDown() {
        // color is static and outlives a single test, so it is put back to the value DeviceCamera
        // starts with.
        DeviceCamera.color = 0xFF3366CC;
        // The engine is a singleton, so releasing it keeps one test's filter state from reaching
        // the next.
        LiveFilterLib.getInstance().release();
    }

    @Test
    public void collageCellsAreShotInTurnOneIsClearedAndShotAgainThenSavedAsOneJpeg() throws Exception {
        // the mode button's dialog, as Android's showDialog(id, args) makes it (Robolectric's own
        // showDialog skips the Bundle form)
        android.os.Bundle anchor = new android.os.Bundle();
        // The dialog is created with an args bundle carrying a "RECT" anchor; an empty Rect is
        // enough here.
        anchor.putParcelable("RECT", new Rect());
        activity.onCreateDialog(1, anchor).show();
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_shoot_mode);
        // the sixth collage layout: two by two
        modes.performItemClick(null, 4 + 5, 0);
        // Surfaces are reported created before the grid's own GL callbacks run, and
        // onSurfaceChanged receives the view's current size.
        CameraHost.surfacesCreated(activity.getWindow().getDecorView());
        CameraGridView grid = activity.viewManager.getGridView();
        grid.onSurfaceCreated(GL, null);
        grid.onSurfaceChanged(GL, grid.getWidth(), grid.getHeight());
        GridLayoutController controller = (GridLayoutController) grid.getGridView();
        // The GL thread builds the cell tree asynchronously, so the test continues only once the
        // controller exists and holds four cells.
        await(() -> controller.getController() != null && cells(controller).size() == 4);

        int[] shots = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // Each cell gets its own colour, so the saved collage shows which picture landed in which
        // quarter.
        for (int i = 0; i < 4; i++) {
            shootCell(grid, controller, i, shots[i]);
        }
        // The first child of cell 1 is its close control; tapping the centre of its bounds should
        // clear that cell's image.
        GridNode close = (GridNode) cells(controller).get(1).getChildren().get(0);
        tap(grid, close.getBounds());
        await(() -> cells(controller).get(1).getImage() == null);
        // Cell 1 is shot again in magenta, so the top-right check below tells the new picture from
        // the cleared green one.
        shootCell(grid, controller, 1, Color.MAGENTA);

        activity.shootButton.performClick();
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);
        File saved = CameraHost.savedPhoto();
        Bitmap collage = BitmapFactory.decodeFile(saved.getPath());
        // The cells fill the collage in row order: (0.25, 0.25) top-left red, (0.75, 0.25)
        // top-right magenta, (0.25, 0.75) bottom-left blue, (0.75, 0.75) bottom-right yellow.
        assertColor(Color.RED, collage, 0.25f, 0.25f);
        assertColor(Color.MAGENTA, collage, 0.75f, 0.25f);
        assertColor(Color.BLUE, collage, 0.25f, 0.75f);
        assertColor(Color.YELLOW, collage, 0.75f, 0.75f);
        assertSavedWithExifAndRow(saved.getPath());
    }

    @Test
    public void pickedFilterAndStrengthAreInTheCapturedJpeg() throws Exception {
        startLiveFilter(15);
        activity.viewManager.getSeekBar().getSeekBar().setProgress(80);
        // Mid grey leaves room for the filter to move every channel, so the change shows up in all
        // three.
        DeviceCamera.color = 0xFF808080;
        activity.findViewById(R.id.btn_shoot).performClick();
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);

        int[] expected = {0xFF808080};
        // Seek bar progress 80 is expected to give strength 50 + (-40 + 80) = 90; applying the
        // same filter to one grey pixel gives the colour the capture should have.
        ImageFilter.apply(LiveFilterLib.FILTER_PICK_RED, 50 + (-40 + 80), expected);
        File saved = CameraHost.savedPhoto();
        // the filter moves each channel by 27 to 36: close enough to tell it from the frame
        Bitmap captured = BitmapFactory.decodeFile(saved.getPath());
        int actual = captured.getPixel(captured.getWidth() / 2, captured.getHeight() / 2);
        // A tolerance of 8 absorbs JPEG rounding but stays well below the 27-to-36 shift the
        // filter causes, so an unfiltered frame fails.
        assertEquals(Color.red(expected[0]), Color.red(actual), 8);
        assertEquals(Color.green(expected[0]), Color.green(actual), 8);
        assertEquals(Color.blue(expected[0]), Color.blue(actual), 8);
        assertSavedWithExifAndRow(saved.getPath());
    }

    @Test
    public void captureGivesUpWhenTheEngineDoesNotAnswerInFiveSeconds() throws Exception {
        startLiveFilter(4);
        activity.findViewById(R.id.btn_shoot).performClick();
        // the engine stops before the frame reaches it
        LiveFilterLib.getInstance().release();
        // Time moves in steps: 400 ms, a real 500 ms sleep for the capture thread, then 4000 ms.
        // The toast count is taken at that point, and the next 1200 ms, which passes the
        // five-second mark at 5600, must add exactly one toast.
        CameraHost.idle(400);
        Thread.sleep(500);
        CameraHost.idle(4000);
        int toasts = ShadowToast.shownToastCount();
        CameraHost.idle(1200);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.toast_camera_shoot_fail), ShadowToast.getTextOfLatestToast());
        // No file with the "P" prefix may exist, so a capture that timed out saves nothing.
        assertEquals(0, CameraHost.saved("P").length);
    }

    /** Opens the filter list, picks the filter at position, and brings the GL surface up. */
    private LiveFilterRenderer startLiveFilter(int position) {
        // Robolectric's native graphics load their JNI class table on first use, and can only do so
        // on the main thread: a first decode here keeps the capture thread's decode from aborting
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        decoded.getPixels(new int[64], 0, 8, 0, 0, 8, 8);
        activity.viewManager.getFilterContainer().performClick();
        // The chosen position is passed as both the item position and its id.
        activity.viewManager.getFilterList().performItemClick(null, position, position);
        CameraHost.surfacesCreated(activity.getWindow().getDecorView());
        LiveFilterRenderer view = activity.viewManager.getLiveFilterView();
        view.onSurfaceCreated(GL, null);
        view.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
        // A short idle lets the renderer's start-up messages run before the test presses the
        // shutter.
        CameraHost.idle(100);
        return view;
    }

    private void shootCell(CameraGridView grid, GridLayoutController controller, int index, int color) {
        DeviceCamera.color = color;
        Rect bounds = cells(controller).get(index).getBounds();
        // The shot count is read before the tap, so the wait below also ends if a shot fires
        // without any focus request.
        int before = DeviceCamera.shots;
        tap(grid, bounds);
        Camera camera = CameraManager.getDevice().getCamera();
        // the shot follows the focus, when the lens focuses
        await(() -> shadowOf(camera).hasRequestedAutoFocus() || DeviceCamera.shots > before);
        // Once focus has been asked for or a shot taken, focused() is called and the cell must
        // then receive its image.
        CameraHost.focused();
        await(() -> cells(controller).get(index).getImage() != null);
        // the camera is busy until the preview is back
        CameraHost.idle(1300);
    }

    @SuppressWarnings("unchecked")
    private static List<GridNode> cells(GridLayoutController controller) {
        // The controller's children come back untyped and are treated as GridNode cells; the
        // unchecked cast relies on that.
        return controller.getController().getChildren();
    }

    private static void tap(CameraGridView grid, Rect bounds) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap at the exact centre of the
        // bounds; idle(0) then runs whatever handling was posted.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        CameraHost.idle(0);
    }

    /** Waits for the GL thread, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) {
        // The condition is asserted after the wait, so a wait that ends with it still false fails
        // here rather than in a later step.
        CameraHost.awaitSaved(done);
        assertTrue(done.getAsBoolean());
    }

}
