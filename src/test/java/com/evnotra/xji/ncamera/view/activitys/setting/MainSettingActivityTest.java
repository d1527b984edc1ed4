/*
 * Drives the settings screen, and the screens it starts, under Robolectric and checks each choice
 * where it takes effect. Targets include SettingsManager values, the window brightness, the camera
 * device, the next output file path, started intents and broadcasts. setUp binds NCService,
 * releases the camera device and registers one back and one front camera; tearDown releases the
 * camera again and stops the drive server if a test signed in. Taps go through clickRow, which
 * finds a view by its exact text, or clickParent, which clicks a view's row. Each tap ends with a
 * half-second run of the main looper so dialogs and started screens are in place.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.ndrive.Credential;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraSizeApplier;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.naver.login.LoginAccountManager;
import com.nhn.android.navernotice.o;
import com.obbevia.service.BackupTestSupport;
import com.obbevia.service.NCService;
import com.quanenix.app.ncamera.applogin.LoginScreensTest;
import com.quanenix.app.ncamera.applogin.NLoginSimpleInfoActivity;

import driveserver.DriveServer;
import noticeserver.NoticeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The settings screens, each setting seen where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {
    /**
     * Holds the drive server's storage and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Controller app;
    private SettingsManager settings;
    /**
     * Set only by signIn, so it stays null in tests that never sign in, and tearDown checks for
     * that.
     */
    private DriveServer drive;

    @Before
    public void setUp() {
        app = (Controller) RuntimeEnvironment.getApplication();
        settings = SettingsManager.getInstance(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NCService.class),
                Robolectric.setupService(NCService.class).onBind(new Intent(app, NCService.class)));
        // Releases the device before the camera infos are replaced, so nothing opened by an
        // earlier test stays open.
        CameraManager.getDevice().release();
        ShadowCamera.clearCameraInfo();
        // Camera 0 faces back and camera 1 faces front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void tearDown() {
        CameraManager.getDevice().release();
        if (drive != null) {
            drive.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle then runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private MainSettingActivity start() {
        return start(MainSettingActivity.class, new Intent(app, MainSettingActivity.class));
    }

    /** Taps what shows this text: a button or check box, a list's item, or else the row it is on. */
    private static void clickRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view containing the text, ignoring case. The loop below
        // keeps only an exact match and casts each found view to TextView.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                // An item inside a list is clicked through performItemClick with its position and
                // id, which reaches the list's item listener. Any other view is clicked itself if
                // clickable, and otherwise its parent row is clicked.
                if (view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    (view.isClickable() ? view : (View) view.getParent()).performClick();
                }
                idle();
                return;
            }
        }
        // Fails the test when no view shows exactly this text.
        throw new AssertionError(text + " not shown");
    }

    /** Taps the row that holds the view. */
    private static void clickParent(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        // Runs the looper so whatever the row's click started is in place.
        idle();
    }

    private static void answer(int button) {
        // Clicks the given button of the newest alert dialog, then runs the looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void signIn() throws Exception {
        // The drive server's storage is a fresh temp folder. BackupTestSupport.signIn then signs
        // the app in against that server.
        drive = new DriveServer(tmp.newFolder("drive"), 1000000);
        BackupTestSupport.signIn(app, drive);
    }

    @Test
    public void shotOptionsAreReadUnderTheCamerasNamesAndConfirmExcludesFilter() {
        MainSettingActivity screen = start();
        // Turning on the shot confirmation sets review.
        clickParent(screen, R.id.nc_setting_shoot_confirm);
        assertTrue(settings.getOptions().isReviewEnabled());

        // Turning on filter switches review off and unchecks its box, so the two exclude each
        // other. Clicking the box itself, not its row, reverses both.
        clickParent(screen, R.id.nc_setting_shoot_gotofilter);
        assertTrue(settings.getOptions().isFilterEnabled());
        assertFalse(settings.getOptions().isReviewEnabled());
        assertFalse(((CheckBox) screen.findViewById(R.id.nc_setting_shoot_confirm)).isChecked());

        screen.findViewById(R.id.nc_setting_shoot_confirm).performClick();
        assertTrue(settings.getOptions().isReviewEnabled());
        assertFalse(settings.getOptions().isFilterEnabled());

        // With the guide line on, the self-shooting layout is visible. Its check then makes
        // getResolution() read true, and the Timer row turns the timer on in the cache data.
        clickParent(screen, R.id.nc_setting_grid_guide_confirm);
        assertTrue(settings.getCameraSettings().isGuideLineOn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nc_setting_self_layout).getVisibility());
        clickParent(screen, R.id.nc_setting_self_shooting_confirm);
        assertTrue(settings.getCameraSettings().getResolution());
        clickRow(screen, "Timer");
        assertTrue(settings.getCacheData().isTimerEnabled());

        // A new screen shows the stored checks.
        MainSettingActivity again = start();
        assertTrue(((CheckBox) again.findViewById(R.id.nc_setting_shoot_confirm)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.nc_setting_grid_guide_confirm)).isChecked());
    }

    @Test
    public void pictureSizeIsPickedFromTheCamerasSizesAndAppliedToIt() {
        MainSettingActivity screen = start();
        // The first size in the dialog is stored. Its label ends with "W x H" of the stored size.
        clickRow(screen, "Picture size");
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        String label = sizes.getListView().getAdapter().getItem(0).toString();
        shadowOf(sizes).clickOnItem(0);

        int width = settings.getCameraSettings().getPictureSize().width;
        int height = settings.getCameraSettings().getPictureSize().height;
        assertTrue(label, label.endsWith(width + " x " + height));
        // After camera 0 opens, applyFitSizes sets the device's picture size to the stored width
        // and height.
        CameraManager.getDevice().open(0);
        CameraSizeApplier.applyFitSizes(app, CameraManager.getDevice(), settings);
        assertEquals(width, CameraManager.getDevice().getPictureSize().width);
        assertEquals(height, CameraManager.getDevice().getPictureSize().height);
    }

    @Test
    public void brightnessIsStoredAndTakesEffectWhenAScreenResumes() {
        MainSettingActivity screen = start();
        clickRow(screen, "Screen brightness");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_brightness)).setProgress(40);
        // Progress 40 shows at once as window brightness 0.5. It is stored as 50 only when OK is
        // pressed.
        assertEquals(0.5f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(50, settings.getCacheData().getScreenBrightness());

        // Another screen applies the stored brightness when it starts, showing 0.5 as well.
        Activity next = start(AutoBackupSettingActivity.class, new Intent(app, AutoBackupSettingActivity.class));
        assertEquals(0.5f, next.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void deviceBrightnessIsKeptWhenChosenAndCancelKeepsTheStoredValue() {
        // Written through the shoot settings and read through the cache data; the test expects
        // both to see the same value.
        settings.getShootSettings().setBrightness(70);
        MainSettingActivity screen = start();
        clickRow(screen, "Screen brightness");
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekbar_brightness)).setProgress(20);
        // Cancelling after moving the bar to 20 keeps 70 stored and puts the window back to 0.7.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(70, settings.getCacheData().getScreenBrightness());
        assertEquals(0.7f, screen.getWindow().getAttributes().screenBrightness, 0.001f);

        clickRow(screen, "Screen brightness");
        // Choosing device brightness stores -1. A later screen's window brightness is then
        // negative, meaning it follows the system setting.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chkUseDeviceBrightness).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, settings.getCacheData().getScreenBrightness());
        Activity next = start(AutoBackupSettingActivity.class, new Intent(app, AutoBackupSettingActivity.class));
        assertTrue(next.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void okWithoutMovingTheBrightnessKeepsTheStoredValue() {
        settings.getShootSettings().setBrightness(70);
        MainSettingActivity screen = start();
        clickRow(screen, "Screen brightness");
        // OK with the bar untouched keeps the stored 70.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(70, settings.getCacheData().getScreenBrightness());
    }

    @Test
    public void gpsTurnsOnAndOffAndAsksForLocationSettingsWhileLocationIsOff() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // While the GPS provider is off, tapping the row asks first. Confirming opens the location
        // source settings, and the setting stays off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainSettingActivity screen = start();
        clickParent(screen, R.id.nc_setting_shoot_gps);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(settings.getConfig().isGpsEnabled());

        // With the provider on, each tap toggles the setting directly without a dialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen = start();
        clickParent(screen, R.id.nc_setting_shoot_gps);
        assertTrue(settings.getConfig().isGpsEnabled());
        clickParent(screen, R.id.nc_setting_shoot_gps);
        assertFalse(settings.getConfig().isGpsEnabled());
    }

    @Test
    public void storageFolderIsChosenByBrowsingAndTheNextShotIsSavedThere() {
        File root = Environment.getExternalStorageDirectory();
        // Creates the folder before browsing so it appears in the list.
        new File(root, "DCIM/Trips").mkdirs();
        MainSettingActivity screen = start();
        clickParent(screen, R.id.text_nc_setting_enable_save);
        // Starts the folder browser from the intent the settings row sent.
        StorageFileListActivity folders = start(StorageFileListActivity.class, shadowOf(screen).getNextStartedActivity());

        // Enters DCIM, then Trips. The upper-folder button returns to DCIM, as the current path
        // shows, and then the user enters Trips again and saves.
        clickRow(folders, "DCIM");
        clickRow(folders, "Trips");
        folders.findViewById(R.id.storage_upper_folder_select).performClick();
        idle();
        assertEquals(new File(root, "DCIM").getAbsolutePath(), text(folders, R.id.current_path));
        clickRow(folders, "Trips");
        folders.findViewById(R.id.current_storage_folder_save).performClick();

        // Saving creates SnapAlbum inside the chosen folder, stores that path and finishes the
        // browser. The next still-photo path with arguments false, false then starts with that
        // folder plus "/P".
        File chosen = new File(root, "DCIM/Trips/SnapAlbum");
        assertTrue(chosen.isDirectory());
        assertEquals(chosen.getAbsolutePath(), settings.getShootSettings().getStoragePath());
        assertTrue(folders.isFinishing());
        assertTrue(CameraHelper2.createOutputFilePath(false, false).startsWith(chosen.getAbsolutePath() + "/P"));
    }

    @Test
    public void aFolderNamedSnapAlbumIsUsedAsItIs() {
        // A folder already named "snapalbum", in lower case, is stored as it is, and no SnapAlbum
        // is created inside it.
        File folder = new File(Environment.getExternalStorageDirectory(), "snapalbum");
        folder.mkdirs();
        Intent browse = new Intent(app, StorageFileListActivity.class).putExtra("CurrentPath", folder.getAbsolutePath());
        start(StorageFileListActivity.class, browse).findViewById(R.id.current_storage_folder_save).performClick();
        assertEquals(folder.getAbsolutePath(), settings.getShootSettings().getStoragePath());
        assertFalse(new File(folder, "SnapAlbum").exists());
    }

    @Test
    public void accountLogsInAndOutThroughTheSignInScreensAndSetsAutoLogin() {
        MainSettingActivity screen = start();
        // The account row starts the sign-in screens, which LoginScreensTest completes. After that
        // DataManager is ready and the row shows the account name.
        clickParent(screen, R.id.nc_setting_naver_account_comment);
        LoginScreensTest.signInOnTheScreenStartedBy(screen, "secret");
        idle();
        assertTrue(DataManager.isReady());
        assertEquals("camuser", text(screen, R.id.nc_setting_naver_account_comment));

        // Auto-login is set both in the settings and in the app's loginAccountManager.
        clickParent(screen, R.id.nc_setting_naver_auto_login);
        assertTrue(settings.getAccountSettings().isAutoLoginEnabled());
        assertTrue(app.loginAccountManager.isAutoLogin());

        // While signed in, the row opens NLoginSimpleInfoActivity for a result. The click goes to
        // the second child of the content's first child, so that layout order matters, and it
        // signs out and leaves DataManager not ready.
        clickParent(screen, R.id.nc_setting_naver_account_comment);
        Activity account = start(NLoginSimpleInfoActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        ((ViewGroup) ((ViewGroup) account.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertFalse(LoginAccountManager.getBaseInstance().isLoggedIn());
        assertFalse(DataManager.isReady());
    }

    @Test
    public void cloudAutoSaveNeedsLoginAndAsksBeforeDroppingWaitingUploads() throws Exception {
        MainSettingActivity screen = start();
        // Without a sign-in, the row shows an alert and auto save stays off.
        clickParent(screen, R.id.nc_setting_ndrive_auto_save);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(settings.getShootSettings().isNDriveAutoSave());

        // After signing in, a new screen turns auto save on and checks its box.
        signIn();
        screen = start();
        clickParent(screen, R.id.nc_setting_ndrive_auto_save);
        assertTrue(settings.getShootSettings().isNDriveAutoSave());
        assertTrue(((CheckBox) screen.findViewById(R.id.nc_setting_ndrive_auto_save)).isChecked());

        // With one entry in the history, turning auto save off waits for confirmation. The setting
        // stays on until OK, and the wait count then reads 0.
        DownloadHistoryDb.insertHistory(app.getContentResolver(), "/sdcard/DCIM/a.jpg", 1L, "image/jpeg");
        clickParent(screen, R.id.nc_setting_ndrive_auto_save);
        assertTrue(settings.getShootSettings().isNDriveAutoSave());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(settings.getShootSettings().isNDriveAutoSave());
        assertEquals(0, DownloadHistoryDb.getWaitCount(app.getContentResolver(), 1));
    }

    @Test
    public void backupNetworkIsChosenOnItsScreen() {
        MainSettingActivity screen = start();
        // The row's comment opens the backup network screen for a result. The same intent is used
        // again below to reopen that screen.
        clickParent(screen, R.id.nc_setting_ndrive_auto_save_setting_comment);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        AutoBackupSettingActivity network = start(AutoBackupSettingActivity.class, intent);
        // Picking mobile data or Wi-Fi allows mobile data and finishes the screen. A new settings
        // screen then shows "/Wi-Fi" in the row's comment.
        network.findViewById(R.id.autobackup_menu_3g_wifi).performClick();
        assertTrue(settings.getShootSettings().isMobileDataAllowed());
        assertTrue(network.isFinishing());
        assertTrue(text(start(), R.id.nc_setting_ndrive_auto_save_setting_comment).contains("/Wi-Fi"));

        network = start(AutoBackupSettingActivity.class, intent);
        network.findViewById(R.id.autobackup_menu_only_wifi).performClick();
        assertFalse(settings.getShootSettings().isMobileDataAllowed());
    }

    @Test
    public void backupFolderIsPickedFromTheDrivesFolderList() throws Exception {
        signIn();
        // Two folders on the drive for the signed-in user, listed in the picker below.
        drive.file(BackupTestSupport.USER, "/Trips").mkdirs();
        drive.file(BackupTestSupport.USER, "/NaverCamera").mkdirs();
        MainSettingActivity screen = start();
        clickParent(screen, R.id.nc_setting_backup_folder_name);
        // Waits until the newest dialog holds Credential items, whose getToken is read as the
        // folder name below.
        TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0) instanceof Credential);
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NaverCamera", ((Credential) folders.getListView().getAdapter().getItem(0)).getToken());
        // Trips is the last item of the list.
        int trips = folders.getListView().getAdapter().getCount() - 1;
        assertEquals("Trips", ((Credential) folders.getListView().getAdapter().getItem(trips)).getToken());
        shadowOf(folders).clickOnItem(trips);
        idle();
        // The picked folder is stored as the upload folder wrapped in slashes, while the row shows
        // the bare name.
        assertEquals("/Trips/", AppConstants.getUploadFolder());
        assertEquals("Trips", text(screen, R.id.nc_setting_backup_folder_name));
    }

    @Test
    @Config(qualifiers = "ko")
    public void opensHelpInformationWithTheVersionAndTheLegalNotice() throws Exception {
        // A notice server offering version 1.1 for this package, with its address stored before
        // the camera screen launches.
        NoticeServer notices = new NoticeServer();
        notices.addNotice("camera", 1, 0, "update", "Update", "market://", app.getPackageName(), "1.1", false);
        app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ServerAddress.KEY, notices.getAddress()).commit();
        start(CameraActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waits until o.b(app) returns non-null, then stops the server. The 1.1 shown later
        // therefore comes from what this launch read.
        TestHost.waitUntil(() -> o.b(app) != null);
        notices.stop();

        MainSettingActivity screen = start();
        // Camera help opens CameraHelpActivity, and Help opens InAppBrowser with the URL from
        // AppInitializer.
        clickRow(screen, "Camera help");
        assertEquals(CameraHelpActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        clickRow(screen, "Help");
        assertEquals(AppInitializer.getHelpUrl(),
                shadowOf(screen).getNextStartedActivity().getStringExtra(InAppBrowser.EXTRA_URL));

        clickRow(screen, "Information");
        InformationActivity info = start(InformationActivity.class, shadowOf(screen).getNextStartedActivity());
        // Installed 1.0 below the latest 1.1 leaves the update button enabled. Tapping it opens a
        // market search for this package.
        assertEquals("Installed version 1.0", text(info, R.id.text_cur_ver));
        assertEquals("Latest version 1.1", text(info, R.id.btn_new_ver));
        assertTrue(info.findViewById(R.id.btn_new_ver).isEnabled());
        info.findViewById(R.id.btn_new_ver).performClick();
        assertEquals("market://search?q=pname:" + app.getPackageName(),
                shadowOf(info).getNextStartedActivity().getDataString());

        clickRow(info, "Legal notice");
        Activity notice = start(LegalNoticeActivity.class, shadowOf(info).getNextStartedActivity());
        // The legal notice screen opens with the open source text.
        assertTrue(text(notice, R.id.legal_notive_text_view).startsWith("Open source software used in this app\n"));
    }

    @Test
    public void shortcutDialogPutsTheCameraOnTheHomeScreen() {
        MainSettingActivity screen = start();
        clickRow(screen, "Add shortcut");
        // Confirming sends a shortcut install broadcast. The last broadcast is the one read, so
        // any broadcasts sent earlier are skipped, and its shortcut intent targets CameraActivity.
        answer(DialogInterface.BUTTON_POSITIVE);
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity", launch.getComponent().getClassName());
    }
}
