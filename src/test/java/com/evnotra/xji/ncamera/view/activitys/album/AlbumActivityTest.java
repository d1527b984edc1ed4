/*
 * Exercises the album grid against a test media provider seeded with a photo and a video in the
 * camera folder, dated the second, and a photo in Pictures dated the first. setUp makes AsyncTask
 * work run inline. start sets up the activity and advances the main looper 500 ms so loading and
 * posted work finish. listed renders the built item list as text, and cell binds the grid row
 * holding a file and returns that file's view. clickButton taps a bottom-menu button by its label,
 * and okCount reads an OK button's label. The tests cover listing, filters, delete, share,
 * collage, preview, pick requests, back in select mode, the camera button and the options menu.
 */
package com.evnotra.xji.ncamera.view.activitys.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.view.activitys.album.data.AlbumItem;
import com.evnotra.xji.ncamera.view.activitys.album.grid.AlbumGridAdapter;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.evnotra.xji.ncamera.view.activitys.events.InitShareChooserActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.service.BackupTestSupport;
import com.quanenix.app.ncamera.applogin.LoginScreensTest;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.LayoutEditorActivity;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.PictureInfoVO;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * The test application, cast to Controller for its login manager.
     */
    private Controller app;
    private File camera;
    private File pictures;
    /**
     * Provider Uris returned by TestMediaProvider.add; tests compare them with shared, picked and
     * collage items and count their rows after a delete.
     */
    private Uri photo1;
    private Uri video;
    private Uri photo2;

    /**
     * Takes a one-based month and converts it to Calendar's zero-based field; clear() zeroes
     * minutes, seconds and milliseconds so times compare exactly. time(2024, 5, 2, 10) is 2 May
     * 2024 10:00 in the local zone.
     */
    static long time(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, 0);
        return cal.getTimeInMillis();
    }

    @Before
    public void setUp() throws Exception {
        // Running AsyncTask background work inline on the calling thread keeps loading
        // deterministic without real threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestMediaProvider.install();
        app = (Controller) RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/NaverCamera");
        pictures = new File(root, "Pictures");
        // Seeded newest first: photo1 at 10:00 and video at 9:00 on the second, photo2 on the
        // first, which gives the default order a.jpg, v.mp4, b.jpg.
        photo1 = TestMediaProvider.add(app, camera, "a.jpg", "image/jpeg", time(2024, 5, 2, 10));
        video = TestMediaProvider.add(app, camera, "v.mp4", "video/mp4", time(2024, 5, 2, 9));
        photo2 = TestMediaProvider.add(app, pictures, "b.jpg", "image/jpeg", time(2024, 5, 1, 10));
    }

    private static void idle() {
        // idleFor advances the main looper clock 500 ms and runs everything due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private AlbumActivity start(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible before the looper is
        // advanced.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private AlbumActivity start() {
        return start(new Intent(app, AlbumActivity.class));
    }

    /** The listed items: "#title:count" for a group header, the file name for a picture. */
    private static List<String> listed(AlbumActivity activity) {
        List<String> names = new ArrayList<String>();
        for (AlbumItem item : activity.albumItems) {
            // Items whose isChecked is true are treated as group headers; for example the first
            // group of the default list reads "#2024. 05. 02:2".
            names.add(item.isChecked() ? "#" + item.getTitle() + ":" + item.getCount()
                    : new File(item.getPath()).getName());
        }
        return names;
    }

    /** The grid cell that shows the file, bound as the list binds it. */
    private static View cell(AlbumActivity activity, String name) {
        // Adapter rows are groups of items, and a file's view is the child at its index within its
        // row's view.
        AlbumGridAdapter adapter = (AlbumGridAdapter) activity.listView.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            List<AlbumItem> group = adapter.groups.get(row);
            for (int i = 0; i < group.size(); i++) {
                // Header items are skipped, and matching on "/" plus the name keeps "a.jpg" from
                // matching a path ending in "ba.jpg".
                if (!group.get(i).isChecked() && group.get(i).getPath().endsWith("/" + name)) {
                    // Passing a null convertView makes the adapter build and bind a new row on
                    // each call.
                    return ((ViewGroup) adapter.getView(row, null, activity.listView)).getChildAt(i);
                }
            }
        }
        // Fails the test with the file's name when no listed item matches it.
        throw new AssertionError(name + " not listed");
    }

    /** Clicks the bottom menu's button with this text. */
    private static void clickButton(Activity activity, String text) {
        // The menu's buttons sit in the first child of the bottom menu, and each is read as a
        // TextView.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.album_bottom_menu)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (text.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Returns the OK button's text, which the tests expect to be the number of selected items.
     */
    private static String okCount(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsByDateAndFolderFiltersByKindSortsAndRemembersTheChoice() throws Exception {
        // The row for gone.jpg stays in the provider after its file is deleted; the expected list
        // leaves it out, so items without a file are dropped.
        TestMediaProvider.add(app, camera, "gone.jpg", "image/jpeg", time(2024, 5, 3, 10));
        new File(camera, "gone.jpg").delete();
        AlbumActivity album = start();
        assertEquals(Arrays.asList("#2024. 05. 02:2", "a.jpg", "v.mp4", "#2024. 05. 01:1", "b.jpg"), listed(album));
        // The first binding starts the thumbnail load and idling lets it finish; the second
        // binding must then show a visible thumbnail 40 pixels wide.
        cell(album, "a.jpg");
        idle();
        ImageView thumbnail = (ImageView) cell(album, "a.jpg").findViewById(R.id.album_list_item_image);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // The folder button narrows the list to the camera folder, so the group from Pictures
        // disappears.
        album.findViewById(R.id.album_btn_folder_navercamera).performClick();
        idle();
        assertEquals(Arrays.asList("#2024. 05. 02:2", "a.jpg", "v.mp4"), listed(album));

        // Spinner position 2 keeps only the video; the next test shows position 1 keeping only
        // photos.
        album.kindSpinner.setSelection(2);
        idle();
        assertEquals(Arrays.asList("#2024. 05. 02:1", "v.mp4"), listed(album));

        album.alignButton.performClick();
        idle();
        // The align button puts every item in one group titled "All".
        assertEquals(Arrays.asList("#All:1", "v.mp4"), listed(album));

        // A new activity shows the same folder, kind and sort, so these choices outlive the
        // instance.
        assertEquals(Arrays.asList("#All:1", "v.mp4"), listed(start()));
    }

    @Test
    public void photosThatComeAfterAnEmptyStartAreListedAndFiltered() throws Exception {
        // Deleting through the resolver empties the provider, so the screen starts with no items.
        for (Uri uri : new Uri[]{photo1, video, photo2}) {
            app.getContentResolver().delete(uri, null, null);
        }
        ActivityController<AlbumActivity> screen = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class)).setup();
        idle();
        assertEquals(0, screen.get().albumItems.size());

        TestMediaProvider.add(app, camera, "a.jpg", "image/jpeg", time(2024, 5, 2, 10));
        TestMediaProvider.add(app, camera, "v.mp4", "video/mp4", time(2024, 5, 2, 9));
        TestMediaProvider.add(app, pictures, "b.jpg", "image/jpeg", time(2024, 5, 1, 10));
        TestMediaProvider.add(app, camera, "c.jpg", "image/jpeg", time(2024, 5, 2, 8));
        TestMediaProvider.add(app, camera, "d.jpg", "image/jpeg", time(2024, 5, 2, 7));
        // Pausing and resuming must reload the five new rows, because the list started empty.
        screen.pause().resume();
        idle();
        screen.get().kindSpinner.setSelection(1);
        idle();
        // With the photo filter, c.jpg at 8:00 and d.jpg at 7:00 follow a.jpg at 10:00 in the
        // group for the second.
        assertEquals(Arrays.asList("#2024. 05. 02:3", "a.jpg", "c.jpg", "d.jpg", "#2024. 05. 01:1", "b.jpg"),
                listed(screen.get()));
    }

    @Test
    public void deletesTheSelectedFilesAndTheirRows() {
        AlbumActivity album = start();
        // In delete mode taps toggle the selection instead of opening the preview, so two taps
        // make the OK button read "2".
        clickButton(album, "Delete");
        cell(album, "a.jpg").performClick();
        cell(album, "v.mp4").performClick();
        assertEquals("2", okCount(album, R.id.album_btn_delete_ok));

        album.findViewById(R.id.album_btn_delete_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The confirmed delete removes both the files and their provider rows and leaves the
        // unselected photo in place.
        assertFalse(new File(camera, "a.jpg").exists());
        assertFalse(new File(camera, "v.mp4").exists());
        assertTrue(new File(pictures, "b.jpg").exists());
        assertEquals(0, TestMediaProvider.rows(app, photo1));
        assertEquals(0, TestMediaProvider.rows(app, video));
        assertEquals(1, TestMediaProvider.rows(app, photo2));
        assertEquals(Arrays.asList("#2024. 05. 01:1", "b.jpg"), listed(album));
    }

    @Test
    public void sharesOneItemThenSeveral() {
        AlbumActivity album = start();
        clickButton(album, "Share");
        cell(album, "a.jpg").performClick();
        album.findViewById(R.id.album_btn_share_ok).performClick();

        // Sharing goes through InitShareChooserActivity, which carries the real send intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(InitShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // One selected item is sent as ACTION_SEND with its own mime type and a single stream Uri.
        assertEquals(photo1, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Share mode and the first selection remain after sharing, so this tap brings the
        // selection to two.
        cell(album, "v.mp4").performClick();
        album.findViewById(R.id.album_btn_share_ok).performClick();
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(Arrays.asList(photo1, video), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void makesACollageOfTwoToSixPhotos() throws Exception {
        AlbumActivity album = start();
        clickButton(album, "Collage");
        // Collage mode lists photos only, and the group counts drop to match.
        assertEquals(Arrays.asList("#2024. 05. 02:1", "a.jpg", "#2024. 05. 01:1", "b.jpg"), listed(album));

        cell(album, "a.jpg").performClick();
        // With a single photo the OK starts nothing and shows a dialog instead.
        album.findViewById(R.id.album_btn_layout_ok).performClick();
        assertNull(shadowOf(album).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        cell(album, "b.jpg").performClick();
        album.findViewById(R.id.album_btn_layout_ok).performClick();
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(LayoutEditorActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<PictureInfoVO> pictures = editor.getParcelableArrayListExtra("image_list");
        // The collage editor gets the pictures in selection order, each with its provider Uri and
        // size.
        assertEquals(photo1, pictures.get(0).getUri());
        assertEquals(photo2, pictures.get(1).getUri());
        assertEquals(40, pictures.get(0).getWidth());
    }

    @Test
    public void aCollageTakesNoSeventhPhoto() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five more photos dated the first of April, at hours 0 to 4, make seven in all.
            TestMediaProvider.add(app, pictures, "c" + i + ".jpg", "image/jpeg", time(2024, 4, 1, i));
        }
        AlbumActivity album = start();
        clickButton(album, "Collage");
        for (String name : new String[]{"a.jpg", "b.jpg", "c0.jpg", "c1.jpg", "c2.jpg", "c3.jpg", "c4.jpg"}) {
            cell(album, name).performClick();
        }
        // The seventh tap is not taken, so the count stops at 6 and six pictures reach the editor.
        assertEquals("6", okCount(album, R.id.album_btn_layout_ok));
        album.findViewById(R.id.album_btn_layout_ok).performClick();
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(6, editor.getParcelableArrayListExtra("image_list").size());
    }

    @Test
    public void tapOpensThePreview() {
        AlbumActivity album = start();
        cell(album, "v.mp4").performClick();
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Outside select mode a tap opens the preview with the file's absolute path and its mime
        // type.
        assertEquals(new File(camera, "v.mp4").getAbsolutePath(), preview.getStringExtra("fullpath"));
        assertEquals("video/mp4", preview.getStringExtra("mime_type"));
        assertEquals(2, preview.getIntExtra("align_state", 0));
    }

    @Test
    public void pickModeReturnsTheChosenPhoto() {
        // A pick request for images lists photos only, disables the kind spinner and hides the
        // camera button.
        AlbumActivity album = start(new Intent(Intent.ACTION_PICK).setType("image/*"));
        assertEquals(Arrays.asList("#2024. 05. 02:1", "a.jpg", "#2024. 05. 01:1", "b.jpg"), listed(album));
        assertFalse(album.kindSpinner.isEnabled());
        assertEquals(View.GONE, album.findViewById(R.id.album_take_picture_btn).getVisibility());

        cell(album, "b.jpg").performClick();
        // In pick mode a tap returns the item's provider Uri and finishes, without opening the
        // preview.
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(photo2, shadowOf(album).getResultIntent().getData());
        assertTrue(album.isFinishing());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void pickCopiesIntoTheCallersOutputButNotIntoTheAppsOwnData() throws Exception {
        File outside = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        // The "output" extra points at a file in external storage outside the app's folders.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("output", Uri.fromFile(outside));
        cell(start(pick), "a.jpg").performLongClick();
        // A long press copies the picked photo to the caller's output; equal lengths show the
        // whole file was written.
        assertEquals(new File(camera, "a.jpg").length(), outside.length());

        File own = new File(app.getFilesDir(), "picked.jpg");
        pick.putExtra("output", Uri.fromFile(own));
        AlbumActivity album = start(pick);
        cell(album, "a.jpg").performLongClick();
        // An output inside the app's own files folder is never written, yet the picked photo's Uri
        // is still returned.
        assertFalse(own.exists());
        assertEquals(photo1, shadowOf(album).getResultIntent().getData());
    }

    @Test
    public void backInSelectModeAsksBeforeDroppingTheChecks() {
        AlbumActivity album = start();
        clickButton(album, "Delete");
        cell(album, "a.jpg").performClick();
        // Back with a selection open asks first; the negative button keeps select mode and the one
        // check.
        album.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(album.inSelectMode);
        assertEquals("1", okCount(album, R.id.album_btn_delete_ok));

        album.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(album.inSelectMode);
        assertFalse(album.isFinishing());
        album.onBackPressed();
        assertTrue(album.isFinishing());
    }

    @Test
    public void takePictureOpensTheCamera() {
        AlbumActivity album = start();
        album.findViewById(R.id.album_take_picture_btn).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // The camera is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void optionsMenuOpensSettingsLogsInAndOut() {
        // The backup service is bound before the screen starts, so the sign-in and the later
        // logout work against it.
        BackupTestSupport.bindService(app);
        AlbumActivity album = start();
        shadowOf(album).clickMenuItem(R.id.preview_menu_setting);
        assertEquals(MainSettingActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        shadowOf(album).clickMenuItem(R.id.preview_menu_login);
        // Signs in on the login screen that the album's menu item started.
        LoginScreensTest.signInOnTheScreenStartedBy(album, "secret");
        idle();
        assertTrue(DataManager.isReady());

        // cloud auto-save on and an upload waiting: logout asks, then stops and clears the backups
        SettingsManager.getInstance(app).getAppPrefs().setBackupEnabled(true);
        // Adds one history row for the camera photo, which the wait count below expects to be
        // cleared.
        DownloadHistoryDb.insertHistory(app.getContentResolver(), camera + "/a.jpg", 1L, "image/jpeg");
        // Once signed in, the same menu item logs out, and with auto-save on and a row waiting it
        // asks for confirmation first.
        shadowOf(album).clickMenuItem(R.id.preview_menu_login);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After logout no rows with status 1 remain.
        assertEquals(0, DownloadHistoryDb.getWaitCount(app.getContentResolver(), 1));
        assertFalse(app.loginAccountManager.isLoggedIn());
        assertFalse(DataManager.isReady());
    }
}
