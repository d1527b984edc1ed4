/*
 * Robolectric tests that drive the camera screen through CameraHost. Each test starts from setUp's
 * reset of the cameras, 100 MB of free external storage, the MediaStore and the shot counter. It
 * then launches CameraActivity with its preview surfaces created and autofocus answered, and
 * presses controls. Results are checked on disk, in MediaStore rows, EXIF tags, camera parameters,
 * SettingsManager or the intents the activity started. Photos are written off the main thread, so
 * tests poll with CameraHost.awaitSaved, which keeps running the main looper, instead of asserting
 * right after a click.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.album.AlbumActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CaptureTimer;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.GridOverlayView;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.dialog.GuideDialog;
import com.nhn.android.device.camera.CameraManager;
import com.obbevia.service.BackupTestSupport;

import noticeserver.NoticeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen's jobs, from the launcher, on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
public class CameraActivityTest {
    // Application context, set anew in setUp before each test.
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before every launch because the camera holders and CaptureTimer are
        // process-wide and would otherwise carry a previous test's open camera or running timer;
        // 100 is the free space in MB.
        CameraHost.install(100);
    }

    // Launcher intent, preview surfaces created, autofocus answered, then 400 ms of looper time,
    // so the screen is ready to shoot.
    private CameraActivity launch() {
        return CameraHost.launch(CameraHost.launcherIntent());
    }

    // Clicks the shutter and runs 100 ms of looper time so the click's posted work runs; the file
    // is saved on other threads, so callers still wait for it.
    private static void shoot(CameraActivity activity) {
        activity.findViewById(R.id.btn_shoot).performClick();
        CameraHost.idle(100);
    }

    @Test
    public void photosAreSavedWithExifLocationMediaStoreRowAndThumbnail() throws Exception {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The test enables both the system GPS provider and the app's own GPS setting before
        // launching.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsManager.getInstance(context).getConfig().setGpsEnabled(true);
        CameraActivity activity = launch();
        // Orientation 90 at the moment of the shot is expected back as EXIF ORIENTATION_ROTATE_90.
        activity.onOrientationUpdate(90);
        // The fix is simulated after launch, once the screen is up, and before the shot.
        shadowOf(lm).simulateLocation(DeviceCamera.location(37.5, 127.25));

        shoot(activity);
        // savedPhoto is non-null only once the file's MediaStore row exists; the thumbnail
        // drawable is awaited too, since it is set separately.
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null && activity.thumbnailView.getDrawable() != null);

        File photo = CameraHost.savedPhoto();
        // Six digits, an underscore and six more; the second group changes each second, which is
        // why the next shot waits a full second.
        assertTrue(photo.getName().matches("P\\d{6}_\\d{6}\\.jpg"));
        ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(37.5, latLong[0], 0.01);
        // Exactly one row must carry this file's path, and its MIME type must be image/jpeg.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{photo.getPath()}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("image/jpeg", c.getString(c.getColumnIndex("mime_type")));
        }
        assertNotNull(activity.thumbnailView.getDrawable());

        // a second one (the next second: names are by the second), the phone turned: its row's
        // orientation is its EXIF's
        Thread.sleep(1000);
        // Turned to 180 and given 1300 ms of looper time before the second shot.
        activity.onOrientationUpdate(180);
        CameraHost.idle(1300);
        shoot(activity);
        // Counts rows rather than using savedPhoto, which returns null whenever more than one P
        // file exists.
        CameraHost.awaitSaved(() -> TestMediaProvider.rows(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == 2);
        // The row whose path is not the first photo's is the second shot; column 0 is its
        // orientation and column 1 its path.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"orientation", "_data"}, "_data != ?", new String[]{photo.getPath()}, null)) {
            c.moveToFirst();
            assertEquals(180, c.getInt(0));
            assertEquals(ExifInterface.ORIENTATION_ROTATE_180,
                    new ExifInterface(c.getString(1)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }
    }

    @Test
    public void withGpsOffTheNextLaunchsShotHasNoLocation() throws Exception {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsManager.getInstance(context).getConfig().setGpsEnabled(true);
        // A first launch with GPS on receives a location fix and is then destroyed, so a fix was
        // known before the setting is turned off.
        ActivityController<CameraActivity> earlier = CameraHost.start(CameraActivity.class, CameraHost.launcherIntent());
        shadowOf(lm).simulateLocation(DeviceCamera.location(37.5, 127.25));
        CameraHost.idle(0);
        earlier.pause().stop().destroy();

        // Turned off before the second launch, which is the one that shoots.
        SettingsManager.getInstance(context).getConfig().setGpsEnabled(false);
        shoot(launch());
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);

        File photo = CameraHost.savedPhoto();
        // getLatLong returning false means the file has no GPS tags.
        assertFalse(new ExifInterface(photo.getPath()).getLatLong(new float[2]));
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"latitude"}, "_data = ?", new String[]{photo.getPath()}, null)) {
            c.moveToFirst();
            // The MediaStore row's latitude column must be empty too.
            assertTrue(c.isNull(0));
        }
    }

    @Test
    public void requestModeWritesTheCallersUriReturnsOkAndFinishes() {
        File out = new File(context.getCacheDir(), "request.jpg");
        // A request intent carrying an "output" file Uri in the cache directory that the shot must
        // be written to.
        Intent intent = new Intent("action.request.shoot").setClass(context, CameraActivity.class)
                .putExtra("output", Uri.fromFile(out));
        CameraActivity activity = CameraHost.launch(intent);

        shoot(activity);
        // Waits for both a non-empty output file and the OK result, since the two are set
        // separately.
        CameraHost.awaitSaved(() -> out.length() > 0 && shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        // The output must decode as an image, not just be non-empty.
        assertTrue(BitmapFactory.decodeFile(out.getPath()) != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
        // Nothing goes to the save folder in this mode; the only copy is the caller's file.
        assertEquals(0, CameraHost.saved("P").length);
        assertTrue(activity.isFinishing());
    }

    private File multiShot(int tag, int frames) {
        return multiShot(tag, frames, null);
    }

    // Launches in shoot mode 2 with the given tag, takes the given number of frames and asserts
    // that they become one composite file; at is simulated after launch only when non-null.
    private File multiShot(int tag, int frames, Location at) {
        Intent intent = CameraHost.launcherIntent().putExtra("shoot_mode", 2).putExtra("shoot_tag", tag);
        CameraActivity activity = CameraHost.launch(intent);
        if (at != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).simulateLocation(at);
        }
        // Read before shooting, so the composite's size can be compared with a single picture's.
        Camera.Size frame = CameraManager.getDevice().getPictureSize();

        shoot(activity);
        // Each round runs 1300 ms of looper time and answers autofocus so the next frame can be
        // taken; the loop ends once shots reaches frames, and runs at most frames rounds.
        for (int i = 0; i < frames && DeviceCamera.shots < frames; i++) {
            CameraHost.idle(1300);
            CameraHost.focused();
        }
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);

        // Exactly the expected number of pictures, no more.
        assertEquals(frames, DeviceCamera.shots);
        File[] saved = CameraHost.saved("P");
        // The frames are merged into one saved file, not saved one per frame.
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        // A positive width shows the file decodes; a size differing from one picture's in either
        // dimension shows it is a composite.
        assertTrue(size.outWidth > 0 && (size.outWidth != frame.width || size.outHeight != frame.height));
        return saved[0];
    }

    @Test
    public void slotMakesOneCompositeOfTwoWithTheLocationInExifDegreesMinutesSeconds() throws Exception {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsManager.getInstance(context).getConfig().setGpsEnabled(true);

        ExifInterface exif = new ExifInterface(multiShot(1, 2, DeviceCamera.location(37.5, 127.25)).getPath());
        // EXIF stores each coordinate as degrees, minutes and seconds rationals: 37.5 gives 37
        // degrees and 0.5 × 60 = 30 minutes, 0 seconds; 127.25 gives 127 degrees and 15 minutes.
        assertEquals("37/1,30/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("127/1,15/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
    }

    @Test
    public void aSouthWesternLocationGoesIntoTheExifReferenceTags() throws Exception {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsManager.getInstance(context).getConfig().setGpsEnabled(true);

        // EXIF rationals carry no sign, so getLatLong returns -33.5 and -70.25 only if the south
        // and west reference tags were written.
        ExifInterface exif = new ExifInterface(multiShot(1, 2, DeviceCamera.location(-33.5, -70.25)).getPath());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(-33.5, latLong[0], 0.01);
        assertEquals(-70.25, latLong[1], 0.01);
    }

    @Test
    public void pauseBeforeTheFrameIsTakenTakesNoPicture() {
        // Started without launch, so the surfaces and focus are driven by hand in the steps below.
        ActivityController<CameraActivity> controller = CameraHost.start(CameraActivity.class,
                CameraHost.launcherIntent().putExtra("shoot_mode", 2).putExtra("shoot_tag", 1));
        CameraHost.surfacesCreated(controller.get().getWindow().getDecorView());
        CameraHost.focused();
        shoot(controller.get());
        CameraHost.focused();
        // The pause comes before the 1300 ms of looper time that multiShot gives each frame, so no
        // picture may be taken after it.
        controller.pause();
        CameraHost.idle(1300);

        assertEquals(0, DeviceCamera.shots);
    }

    @Test
    public void stripMakesOneCompositeOfFour() {
        // Tag 2 with four frames; multiShot makes all the checks.
        multiShot(2, 4);
    }

    @Test
    public void twoByTwoMakesOneCompositeOfFour() {
        // Tag 3 with four frames; multiShot makes all the checks.
        multiShot(3, 4);
    }

    @Test
    public void selfTimerCountsDownAndShootsAndASecondPressCancels() {
        CameraActivity activity = launch();
        // The options panel is opened before its radio button is checked.
        activity.findViewById(R.id.btn_etc_opts).performClick();
        ((RadioButton) activity.findViewById(R.id.radio_timer_3s)).setChecked(true);
        assertEquals(View.VISIBLE, activity.timerView.getVisibility());
        assertEquals("3", activity.timerView.getText());

        shoot(activity);
        // The first press starts the timer and the second stops it.
        assertTrue(CaptureTimer.getInstance().isRunning());
        shoot(activity);
        assertFalse(CaptureTimer.getInstance().isRunning());
        // 4000 ms is more than the 3 s countdown, so a picture would have been taken had the
        // second press not cancelled it.
        CameraHost.idle(4000);
        assertEquals(0, DeviceCamera.shots);

        shoot(activity);
        // A third press runs uncancelled; 3500 ms passes the 3 s countdown before the save is
        // awaited.
        CameraHost.idle(3500);
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);
        assertEquals(1, DeviceCamera.shots);
    }

    @Test
    public void flashModeFromTheOptionsReachesCameraAndSettings() {
        CameraActivity activity = launch();
        activity.findViewById(R.id.btn_etc_opts).performClick();
        ((RadioButton) activity.findViewById(R.id.radio_flash_on)).setChecked(true);

        // The choice must reach the open camera's parameters and also be stored in the flash
        // settings.
        assertEquals("on", CameraManager.getDevice().getCamera().getParameters().getFlashMode());
        assertEquals("on", SettingsManager.getInstance(context).getFlashSettings().getFlashMode());
    }

    @Test
    public void volumeKeysZoomInAndOut() {
        CameraActivity activity = launch();
        // CameraHost.equip sets zoom to 0 with a maximum of 10; two presses up give 2 and one
        // press down gives 1, so each press moves one step.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, CameraManager.getDevice().getCamera().getParameters().getZoom());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, CameraManager.getDevice().getCamera().getParameters().getZoom());
    }

    @Test
    public void tapFocusesOnTheTouchedArea() {
        CameraActivity activity = launch();
        View frame = activity.findViewById(R.id.focusing_layout);
        // A point a quarter of the way into the focusing layout, sent through its touch delegate
        // as a down and an up.
        float x = frame.getWidth() / 4f, y = frame.getHeight() / 4f;
        frame.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

        Camera.Parameters params = CameraManager.getDevice().getCamera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, params.getFocusMode());
        // The focus indicator stays visible until the autofocus callback is answered, then hides.
        assertEquals(View.VISIBLE, activity.focusingView.getVisibility());
        CameraHost.focused();
        assertEquals(View.INVISIBLE, activity.focusingView.getVisibility());
    }

    @Test
    public void switchCameraOpensTheFrontOne() {
        CameraActivity activity = launch();
        activity.findViewById(R.id.btn_camera_change).performClick();
        // Lets the work posted by the switch run on the main looper.
        CameraHost.idle(0);

        // CameraHost registers camera 0 as back-facing and camera 1 as front-facing; the new id
        // must also be stored in the camera settings.
        assertEquals(1, CameraManager.getDevice().getCameraId());
        assertTrue(CameraManager.getDevice().isFrontCamera());
        assertTrue(CameraManager.getDevice().isPreviewing());
        assertEquals(1, SettingsManager.getInstance(context).getCameraSettings().getCameraId());
    }

    @Test
    public void touchShootToggleShowsTheTouchMessageAndATapShoots() {
        CameraActivity activity = launch();
        activity.findViewById(R.id.btn_touch_mode).performClick();

        assertTrue(SettingsManager.getInstance(context).getShootSettings().isTouchShoot());
        assertEquals(View.VISIBLE, activity.touchMsgView.getVisibility());

        View frame = activity.findViewById(R.id.focusing_layout);
        // With touch shooting on, a tap on the frame followed by the focus answer must take one
        // picture.
        frame.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        frame.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        CameraHost.focused();
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);
        assertEquals(1, DeviceCamera.shots);
    }

    @Test
    public void gridLinesShowOverThePreview() {
        // Set before launch so the screen reads it while building its views.
        SettingsManager.getInstance(context).getCameraSettings().setGridGuideOn(true);
        CameraActivity activity = launch();
        assertNotNull(activity.viewManager.guideView);
        assertTrue(activity.viewManager.guideView instanceof GridOverlayView);
        // The grid must be added inside layout_cameraviews.
        assertEquals(activity.findViewById(R.id.layout_cameraviews), activity.viewManager.guideView.getParent());
    }

    // Runs with Korean-locale resources.
    @Test
    @Config(qualifiers = "ko")
    public void firstLaunchShowsTheCameraGuideAndTheMenuOpensSettings() {
        CameraActivity activity = launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        // The options menu is built by the activity itself; the login item must exist, and
        // choosing settings must start MainSettingActivity.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_login));
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(MainSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNoticeCheckSetsTheBackupSwitchTheNoticeGives() throws Exception {
        NoticeServer notices = new NoticeServer();
        try {
            // Adds one notice to a local notice server.
            notices.addNotice("camera", 1, 0, "normal", "Backup", "ncamera://open", context.getPackageName(), "1.0", true);
            // Points the app at the local server by writing its address into the app's preferences
            // before launch.
            context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(ServerAddress.KEY, notices.getAddress()).commit();
            launch();
            // The check runs in the background, so this waits until the backup switch in the shoot
            // settings turns on.
            BackupTestSupport.await(() -> SettingsManager.getInstance(context).getShootSettings().isBackupEnabled());
        } finally {
            // Stopped in finally so the server is shut down even when the wait fails.
            notices.stop();
        }
    }

    @Test
    public void thumbnailOpensPreviewAndGalleryOpensAlbum() {
        CameraActivity activity = launch();
        activity.findViewById(R.id.thumb_image).performClick();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_gallery).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album is asked to open the preview for a chosen picture.
        assertTrue(album.getBooleanExtra("call_preview_if_select", false));
    }

    @Test
    public void shotWithTooLittleFreeSpaceIsRefused() {
        CameraActivity activity = launch();
        // Set after launch: 4 MB is 4 × 1048576 / 4096 = 1024 free blocks of 4096 bytes.
        CameraHost.setFreeSpace(4);
        shoot(activity);
        CameraHost.idle(500);

        assertEquals(0, DeviceCamera.shots);
        // The refusal is shown as a toast naming the lack of free external memory.
        assertEquals(context.getString(R.string.toast_shoot_fail_external_free_memory), ShadowToast.getTextOfLatestToast());
    }
}
