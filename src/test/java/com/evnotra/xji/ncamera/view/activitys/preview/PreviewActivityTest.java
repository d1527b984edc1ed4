/*
 * Runs PreviewActivity under Robolectric over a media store holding two JPEGs and one MP4 in one
 * camera folder, each with a different date taken. Every test opens the screen and then runs the
 * main looper for half a second so queued work settles. It then checks the pager position, which
 * buttons show for an image or a video, and the intents started. For deletion it also checks the
 * files, the media rows and the download history entries that remain.
 */
package com.evnotra.xji.ncamera.view.activitys.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.events.InitShareChooserActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.obbevia.service.NCService;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private Controller app;
    private File dir;
    private Uri newest;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run immediately on the calling thread, so loading finishes inside the idle()
        // calls instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered before any activity starts, so every MediaStore query in the test reaches
        // this provider.
        TestMediaProvider.install();
        app = (Controller) RuntimeEnvironment.getApplication();
        // Binding to NCService returns the binder of a service set up here, so the activity's
        // bindService call connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NCService.class),
                Robolectric.setupService(NCService.class).onBind(new Intent(app, NCService.class)));
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/NaverCamera");
        // Dates taken of 3000000 > 2000000 > 1000000 put p1, p2 and v at pager positions 0, 1 and
        // 2. newest keeps p1's row Uri for the deletion check and the gallery pick.
        newest = TestMediaProvider.add(app, dir, "p1.jpg", "image/jpeg", 3000000L);
        TestMediaProvider.add(app, dir, "p2.jpg", "image/jpeg", 2000000L);
        TestMediaProvider.add(app, dir, "v.mp4", "video/mp4", 1000000L);
    }

    private static void idle() {
        // Advances the main looper by 500 ms, running posted tasks and delayed tasks that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String path(String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /** Opens the preview the way the album's long press does. */
    private PreviewActivity open(String name, String mime) {
        // The three int extras are the same for every test that opens the screen this way.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("fullpath", path(name))
                .putExtra("mime_type", mime).putExtra("folder_state", 1).putExtra("kind_state", 0)
                .putExtra("align_state", 2);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idle();
        return preview;
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        // The same down time is passed for every event of one gesture, so the events form a single
        // gesture. Each event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] shown(PreviewActivity preview) {
        // The page's ImageView is the first child of the current fragment's view, and its matrix
        // holds the scale and translation on screen.
        ImageView page = (ImageView) ((ViewGroup) preview.adapter.getCurrentFragment().getView()).getChildAt(0);
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void opensTheFileAndSwipesToTheNextAndPrevious() {
        PreviewActivity preview = open("p2.jpg", "image/jpeg");
        // p2 opens at index 1 of three, which matches the date order set up in setUp.
        assertEquals(3, preview.adapter.getCount());
        assertEquals(1, preview.pager.getCurrentItem());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.no_image_text).getVisibility());

        // Swiping to the video updates fullPath, shows play and hides rotate. Swiping back to p1
        // shows rotate again.
        preview.pager.setCurrentItem(2);
        idle();
        assertEquals(path("v.mp4"), preview.fullPath);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_rotate).getVisibility());

        preview.pager.setCurrentItem(0);
        idle();
        assertEquals(path("p1.jpg"), preview.fullPath);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_rotate).getVisibility());
    }

    @Test
    public void doubleTapZoomsDragPansAndTapTogglesTheBars() {
        PreviewActivity preview = open("p1.jpg", "image/jpeg");
        View pager = preview.pager;
        // The scale of the fitted image, taken before any gesture.
        float fitted = shown(preview)[Matrix.MSCALE_X];
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;

        // Two taps at the centre, the second starting 150 ms after the first, make a double tap,
        // and the scale becomes twice the fitted scale.
        long t = SystemClock.uptimeMillis();
        touch(pager, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(pager, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(pager, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(pager, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        idle();
        float[] zoomed = shown(preview);
        assertEquals(2 * fitted, zoomed[Matrix.MSCALE_X], 0.01f);

        // Four moves of 15 px drag the zoomed image 60 px left, and its translation moves by the
        // same 60 px. The pager stays at 0, so the drag pans the image and does not swipe pages.
        t = SystemClock.uptimeMillis();
        touch(pager, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(pager, t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 15 * i, y);
        }
        touch(pager, t, t + 100, MotionEvent.ACTION_UP, x - 60, y);
        idle();
        assertEquals(zoomed[Matrix.MTRANS_X] - 60, shown(preview)[Matrix.MTRANS_X], 0.5f);
        assertEquals(0, preview.pager.getCurrentItem());

        // Starting 1000 ms later keeps this tap from pairing with the earlier ones. As a single
        // tap it hides the footer bar.
        t = SystemClock.uptimeMillis() + 1000;
        touch(pager, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(pager, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle();
        assertEquals(View.GONE, preview.findViewById(R.id.view_image_footer).getVisibility());
    }

    @Test
    public void opensTheEditorOnEachTab() {
        PreviewActivity preview = open("p1.jpg", "image/jpeg");
        // The two arrays run in parallel; the deco button opens the STICKER tab.
        int[] buttons = {R.id.btn_filter, R.id.btn_rotate, R.id.btn_crop, R.id.btn_deco, R.id.btn_frame};
        String[] tabs = {"FILTER", "ROTATE", "CROP", "STICKER", "FRAME"};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every pass reads the
            // intent its own click started.
            Intent editor = shadowOf(preview).getNextStartedActivity();
            assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(tabs[i], editor.getStringExtra("tab_name"));
            assertEquals(path("p1.jpg"), editor.getStringExtra("fullpath"));
        }
    }

    @Test
    public void sharesTheShownFile() {
        PreviewActivity preview = open("p1.jpg", "image/jpeg");
        preview.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(InitShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser carries the send intent in EXTRA_INTENT, with the image type and a file Uri
        // as the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(path("p1.jpg"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playsAVideoInAnotherApp() {
        PreviewActivity preview = open("v.mp4", "video/mp4");
        preview.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse("file://" + path("v.mp4")), play.getData());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the looper after the dialog button so the deletion and the pager refresh finish
        // before the asserts.
        idle();
    }

    @Test
    public void deletesAfterConfirmingUntilNoImageIsLeft() {
        // A history entry for p1, so the test can check that deleting the file also removes the
        // entry.
        DownloadHistoryDb.insertHistory(app.getContentResolver(), path("p1.jpg"), 1L, "image/jpeg");
        PreviewActivity preview = open("p1.jpg", "image/jpeg");
        preview.findViewById(R.id.btn_delete).performClick();
        // Cancelling the confirmation leaves the file in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(path("p1.jpg")).exists());

        preview.findViewById(R.id.btn_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the file, its media row and its history entry. The pager drops to two
        // items and shows p2, the next one.
        assertFalse(new File(path("p1.jpg")).exists());
        assertEquals(0, TestMediaProvider.rows(app, newest));
        assertFalse(DownloadHistoryDb.existsByPath(app.getContentResolver(), path("p1.jpg")));
        assertEquals(2, preview.adapter.getCount());
        assertEquals(path("p2.jpg"), preview.fullPath);

        // Deleting the two remaining files leaves the empty state: no pager, the no-image text
        // shown and delete disabled.
        for (int i = 0; i < 2; i++) {
            preview.findViewById(R.id.btn_delete).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertFalse(new File(path("v.mp4")).exists());
        assertNull(preview.pager);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.no_image_text).getVisibility());
        assertFalse(preview.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void aGalleryPickAfterTheEmptyScreenShowsThePickedPhoto() {
        // Opened without the folder, kind and align extras.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("fullpath", path("p2.jpg"))
                .putExtra("mime_type", "image/jpeg");
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        idle();
        // Reporting the SD card as gone drops the pager, leaving the empty screen.
        screen.get().onSdCardChanged(false);
        assertNull(screen.get().pager);

        // the gallery opens in another app's task, on top
        ActivityManager.RunningTaskInfo gallery = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity belongs to another package, set up as the current task
        // list.
        gallery.topActivity = new ComponentName("com.android.gallery3d", "Gallery");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(gallery));
        screen.pause();
        // The pick result for request 1001 arrives while the screen is paused and carries p1's row
        // Uri. After resume the pager is back and shows p1.
        screen.get().onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(newest));
        screen.resume();
        idle();
        assertEquals(path("p1.jpg"), screen.get().fullPath);
        assertEquals(View.VISIBLE, screen.get().pager.getVisibility());
    }

    @Test
    public void aFileBeingUploadedIsNotDeleted() {
        DownloadHistoryDb.insertHistory(app.getContentResolver(), path("p1.jpg"), 1L, "image/jpeg");
        // p1 is marked as the path being uploaded, so confirming the delete keeps the file and all
        // three items.
        SettingsManager.getInstance(app).getAccountData().setUploadingPath(path("p1.jpg"));
        PreviewActivity preview = open("p1.jpg", "image/jpeg");
        preview.findViewById(R.id.btn_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(path("p1.jpg")).exists());
        assertEquals(3, preview.adapter.getCount());
    }
}
