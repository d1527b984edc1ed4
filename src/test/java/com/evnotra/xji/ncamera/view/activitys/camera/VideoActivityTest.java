/*
 * Launches VideoActivity the two ways the app does: from the photo screen's mode switch, and as
 * the target of a video-capture request forwarded by ConfirmActivity. Tests press the shutter
 * through press(), which clicks and waits until recording starts or the activity stops shooting,
 * so two presses make one start-stop cycle. The recorder is read from CameraSession by reflection
 * to check its output path and size limit. Results are checked through the MediaStore row that a
 * finished recording leaves, matched on its file path.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.ConfirmActivity;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.CameraSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screen, started the ways the app starts it, on the camera and recorder stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
public class VideoActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CameraHost.install(100);
    }

    /** The photo screen's mode switch starts the video screen. */
    private VideoActivity fromPhotoScreen() {
        // Surfaces are created before the mode switch is clicked, so the camera is fully up when
        // it starts the video screen.
        CameraActivity camera = CameraHost.start(CameraActivity.class, CameraHost.launcherIntent()).get();
        CameraHost.surfacesCreated(camera.getWindow().getDecorView());
        camera.findViewById(R.id.chk_change_mode).performClick();
        // The switch starts VideoActivity by intent; open() builds the activity from that same
        // intent so its extras are the app's own.
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static VideoActivity open(Intent intent) {
        VideoActivity video = CameraHost.start(VideoActivity.class, intent).get();
        CameraHost.surfacesCreated(video.getWindow().getDecorView());
        CameraHost.idle(100);
        return video;
    }

    private static void press(VideoActivity video) {
        video.findViewById(R.id.btn_shoot).performClick();
        // One condition serves both press kinds: after a start isRecording turns true, and after a
        // stop shooting turns false.
        CameraHost.awaitSaved(() -> CameraSession.getInstance().isRecording() || !video.shooting);
        CameraHost.idle(100);
    }

    private static MediaRecorder recorder() {
        // The recorder is a private field of the session named "recorder", read by reflection so
        // its shadow can be queried.
        return ReflectionHelpers.getField(CameraSession.getInstance(), "recorder");
    }

    private String mimeOfRow(String path) {
        // Rows are matched on the _data column, the file path; the method returns null when no row
        // matches yet.
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{path}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("mime_type")) : null;
        }
    }

    @Test
    public void recordingFromThePhotoScreenMakesA3gpWithTimeLabelRowAndReview() {
        // With shoot-confirm on, a finished recording is expected to open PreviewActivity, which
        // the last assertion checks.
        SettingsManager.getInstance(context).getConfig().setShootConfirm(true);
        VideoActivity video = fromPhotoScreen();

        press(video);
        assertTrue(CameraSession.getInstance().isRecording());
        String path = video.savedFilePath;
        assertTrue(path, path.startsWith(CameraHost.saveFolder().getPath() + "/V"));
        // The file name is V, six digits, an underscore, six digits and .3gp, for example
        // V123456_654321.3gp, inside the save folder.
        assertTrue(path.matches(".*/V\\d{6}_\\d{6}\\.3gp"));
        assertEquals(path, shadowOf(recorder()).getOutputPath());
        TextView label = (TextView) video.findViewById(R.id.text_rec_time);
        // The time label should read 00:00:01 one second into the recording, so the test waits for
        // that text.
        CameraHost.awaitSaved(() -> "00:00:01".equals(label.getText().toString()));
        assertEquals("00:00:01", label.getText().toString());

        press(video);
        // Stopping writes the MediaStore row; the extra 500 ms idle lets the activity post the
        // screen it opens next.
        CameraHost.awaitSaved(() -> mimeOfRow(path) != null && !video.shooting);
        CameraHost.idle(500);

        assertFalse(CameraSession.getInstance().isRecording());
        assertEquals("video/3gpp", mimeOfRow(path));
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoCaptureRequestReturnsTheRecordingToTheCaller() {
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE)).setup().get();
        CameraHost.idle(100);
        // ConfirmActivity forwards the capture request with startActivityForResult, and that
        // intent is used as is so the result goes back the same way.
        Intent request = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), request.getComponent().getClassName());
        VideoActivity video = open(request);

        press(video);
        // One second of recording passes between the start press and the stop press.
        CameraHost.idle(1000);
        press(video);
        // After the second press the activity sets its result and finishes; the wait runs until
        // isFinishing is true.
        CameraHost.awaitSaved(video::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(shadowOf(video).getResultIntent().getData() != null);
        assertEquals("video/3gpp", mimeOfRow(video.savedFilePath));
        assertTrue(video.isFinishing());
    }

    @Test
    public void blogAndMailModesCapTheFileSize() {
        VideoActivity video = fromPhotoScreen();
        // Choosing the second option sets a 100857600-byte limit, and the third sets 10000000;
        // each limit must already be on the recorder when recording starts.
        video.optionsMenu.getChildAt(1).performClick();
        assertEquals(100857600, video.maxFileSize);
        press(video);
        assertEquals(100857600L, shadowOf(recorder()).getMaxFileSize());
        press(video);
        // The first recording is stopped before the other option is picked.
        CameraHost.awaitSaved(() -> !video.shooting);

        video.optionsMenu.getChildAt(2).performClick();
        assertEquals(10000000, video.maxFileSize);
        press(video);
        assertEquals(10000000L, shadowOf(recorder()).getMaxFileSize());
    }

    @Test
    public void recordingStopsWhenFreeSpaceRunsLow() {
        VideoActivity video = fromPhotoScreen();
        press(video);
        assertTrue(CameraSession.getInstance().isRecording());

        // Free space is set to 4, and the 1100 ms idle gives the periodic check time to run;
        // recording must stop and still leave its row.
        CameraHost.setFreeSpace(4);
        CameraHost.idle(1100);
        CameraHost.awaitSaved(() -> mimeOfRow(video.savedFilePath) != null);

        assertFalse(CameraSession.getInstance().isRecording());
        assertEquals("video/3gpp", mimeOfRow(video.savedFilePath));
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        VideoActivity video = fromPhotoScreen();
        video.findViewById(R.id.btn_flash).performClick();
        assertEquals("torch", CameraManager.getDevice().getFlashMode());
        video.findViewById(R.id.btn_flash).performClick();
        assertEquals("off", CameraManager.getDevice().getFlashMode());
    }

    @Test
    public void modeSwitchGoesBackToThePhotoScreen() {
        VideoActivity video = fromPhotoScreen();
        video.findViewById(R.id.chk_change_mode).performClick();

        assertEquals(CameraActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // Switching back to photos also closes the device camera.
        assertFalse(CameraManager.getDevice().isOpened());
    }
}
