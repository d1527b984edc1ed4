/*
 * Covers the share choosers, the mobile event entry, the skin-filter share and the event browser
 * against a local EventServer. setUp points the app's server-address preference at that server and
 * installs TestMediaProvider so MediaStore rows can be inserted. It then creates a 3000-byte photo
 * with a row. addPhoto makes a file of any size with its row, install registers fake share targets
 * through ShadowPackageManager, and previewShare returns the chooser intent that PreviewActivity
 * sends. Event tests open the screen through openEvent, which logs in and waits for the themes to
 * load, and feed a picture back through pick(). tearDown stops whichever server is current,
 * including the replacement one test makes.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

import static com.evnotra.xji.ncamera.TestHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterShareListener;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.nhn.android.naver.login.LoginAccountManager;
import com.obbevia.service.BackupTestSupport;

import eventserver.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Sharing through the two choosers, the mobile event entry and the skin-filter event's share
 * against the event server replacement, and the event browser.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    /**
     * Set when each test instance is created, which happens inside the Robolectric environment, so
     * the application is already available.
     */
    Context app = RuntimeEnvironment.getApplication();
    EventServer server;
    File photo;
    Uri photoUri;

    @Before
    public void setUp() throws Exception {
        TestMediaProvider.install();
        // The server is given two themes, each as an id, a display name and a code; the theme
        // button shows Sea once they load, and choosing item 1 should send id 12.
        server = new EventServer(new String[] {"11", "Sea", "SEA"}, new String[] {"12", "Sky", "SKY"});
        app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ServerAddress.KEY, server.getAddress()).commit();
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg");
        // Only the size, path and bytes of this file matter here; the tests never decode it as an
        // image.
        photoUri = addPhoto(photo, 3000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Uri addPhoto(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        RandomAccessFile data = new RandomAccessFile(file, "rw");
        // setLength gives a file of exactly size bytes, so 0 makes an empty file and 10 * 1024 *
        // 1024 + 1 one byte over 10 MiB.
        data.setLength(size);
        data.close();
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("mime_type", "image/jpeg");
        row.put("bucket_display_name", file.getParentFile().getName());
        // The row holds the path, MIME type and folder name, and the Uri returned by insert is
        // what gets picked or shared.
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }


    /** An installed app whose activity takes this action and type. */
    void install(String packageName, String action, String type) throws Exception {
        // The activity is named after the package plus ".Share", and it is added only if not
        // already present, so installing the same package twice is harmless.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is needed for an activity to match implicit intents such as
        // ACTION_SEND.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    static void clickItem(AdapterView<?> list, int position) {
        // The clicked view is built from the adapter, so the click handler receives a real row
        // view as it would from a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The chooser that the preview's share button opens for the photo on screen. */
    Intent previewShare() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("fullpath", photo.getPath()).putExtra("mime_type", "image/jpeg")).setup().get();
        preview.onClickBtnShare(null);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The preview's share button must open InitShareChooserActivity, not the system chooser.
        assertEquals(InitShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        return chooser;
    }

    @Test
    public void onePhotoFromThePreviewGoesToTheTappedAppOrTheFullList() throws Exception {
        install("com.kakao.talk", Intent.ACTION_SEND, "image/*");
        install("org.example.notes", Intent.ACTION_SEND, "image/*");
        Intent chooser = previewShare();

        InitShareChooserActivity grid = Robolectric.buildActivity(InitShareChooserActivity.class, chooser).setup().get();
        AdapterView<?> gridView = (AdapterView<?>) grid.findViewById(R.id.init_share_list);
        // Two apps take ACTION_SEND of images, yet the grid lists only one, the one the tap below
        // reaches; the full list later shows both.
        assertEquals(1, gridView.getAdapter().getCount());
        clickItem(gridView, 0);
        Intent sent = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.kakao.talk", sent.getComponent().getPackageName());
        // The grid sends the photo as a file Uri built from its path, not as its MediaStore Uri.
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Asking for another app forwards the same share to the full list and finishes the grid.
        grid.onShareAnother(null);
        Intent forwarded = shadowOf(grid).getNextStartedActivity();
        assertEquals(CustomShareChooserActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(grid.isFinishing());
        CustomShareChooserActivity list = Robolectric.buildActivity(CustomShareChooserActivity.class, forwarded).setup().get();
        AdapterView<?> listView = (AdapterView<?>) list.findViewById(R.id.custom_share_list);
        assertEquals(2, listView.getAdapter().getCount());
        // Every entry of the full list starts an ACTION_SEND when tapped.
        for (int i = 0; i < 2; i++) {
            clickItem(listView, i);
            assertEquals(Intent.ACTION_SEND, shadowOf(list).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void severalPhotosFromTheAlbumWithNoGridAppGoStraightToTheFullList() throws Exception {
        install("org.example.notes", Intent.ACTION_SEND_MULTIPLE, "image/*");
        // as the album's multiple share builds it
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(photoUri);
        uris.add(addPhoto(new File(photo.getParentFile(), "second.jpg"), 2000));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putExtra(Intent.EXTRA_STREAM, uris);
        Intent chooser = new Intent(app, InitShareChooserActivity.class).putExtra(Intent.EXTRA_INTENT, share)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, ShareChooserExtras.initialIntents);

        InitShareChooserActivity grid = Robolectric.buildActivity(InitShareChooserActivity.class, chooser).setup().get();
        // With no app to show in the grid, the chooser finishes while being set up and forwards
        // straight to the full list.
        assertTrue(grid.isFinishing());
        Intent forwarded = shadowOf(grid).getNextStartedActivity();
        CustomShareChooserActivity list = Robolectric.buildActivity(CustomShareChooserActivity.class, forwarded).setup().get();
        AdapterView<?> listView = (AdapterView<?>) list.findViewById(R.id.custom_share_list);
        assertEquals(1, listView.getAdapter().getCount());
        clickItem(listView, 0);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.notes", sent.getComponent().getPackageName());
        // The whole list of Uris reaches the target unchanged.
        assertEquals(uris, sent.getExtras().get(Intent.EXTRA_STREAM));
    }

    @Test
    public void closingTheChooserSendsNothing() throws Exception {
        install("com.kakao.talk", Intent.ACTION_SEND, "image/*");
        InitShareChooserActivity grid = Robolectric.buildActivity(InitShareChooserActivity.class, previewShare()).setup().get();
        grid.onShareCloseClick(null);
        assertTrue(grid.isFinishing());
        // Closing the chooser must start no activity at all, so the queue is empty.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void aLogoutWhileSharingStopsAndClearsTheWaitingBackups() throws Exception {
        // The backup service is bound first, so the logout finds a bound service that holds
        // waiting backups.
        BackupTestSupport.bindService(RuntimeEnvironment.getApplication());
        install("com.kakao.talk", Intent.ACTION_SEND, "image/*");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, photoUri);
        InitShareChooserActivity grid = Robolectric.buildActivity(InitShareChooserActivity.class,
                new Intent(app, InitShareChooserActivity.class).putExtra(Intent.EXTRA_INTENT, share)).setup().get();
        LoginAccountManager.getBaseInstance().login("kim", "secret", true, LoginAccountManager.LoginType.NormalLogin);
        // A history row with status 1 is added; once logged out, the count of status 1 rows must
        // be zero.
        DownloadHistoryDb.insertHistory(app.getContentResolver(), photo.getPath(), 1L, "image/jpeg");
        grid.getController().logout(grid);
        // The main looper is run so any work the logout posted finishes before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DownloadHistoryDb.getWaitCount(app.getContentResolver(), 1));
    }

    /** The entry screen for event 7, logged in, once its themes are loaded. */
    ActivityController<MobileEventsActivity> openEvent() throws Exception {
        LoginAccountManager.getBaseInstance().login("user1", "secret", true, LoginAccountManager.LoginType.NormalLogin);
        ActivityController<MobileEventsActivity> controller = Robolectric.buildActivity(MobileEventsActivity.class,
                new Intent(app, MobileEventsActivity.class).putExtra("event_id", "7").putExtra("event_name", "Summer photos"))
                .setup();
        final Button theme = (Button) controller.get().findViewById(R.id.btn_select_event_theme);
        // The theme button shows Sea only after the themes arrive from the server, so the screen
        // is ready once the wait ends.
        waitUntil(() -> "Sea".equals(theme.getText().toString()));
        return controller;
    }

    /** Picks the picture of this MediaStore row the way the album answers ACTION_PICK. */
    void pick(ActivityController<MobileEventsActivity> controller, Uri picked) {
        MobileEventsActivity event = controller.get();
        event.onClickInputEventImage(null);
        ShadowActivity.IntentForResult pick = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(app.getPackageName(), pick.intent.getPackage());
        // One more started activity is taken off the queue, so later reads of the queue see only
        // what follows the pick.
        shadowOf(event).getNextStartedActivity();
        // The result is delivered between pause and resume, as Android does when the picking
        // screen returns.
        controller.pause();
        shadowOf(event).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
    }

    @Test
    public void aPhotoIsEnteredIntoTheEventWithTheChosenThemeAndTheResultIsShown() throws Exception {
        ActivityController<MobileEventsActivity> controller = openEvent();
        MobileEventsActivity event = controller.get();
        assertEquals("Summer photos", ((TextView) event.findViewById(R.id.text_mobileevent_sub_title)).getText().toString());
        event.onClickSelectEventTheme(null);
        AlertDialog themes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second theme, Sky, whose id 12 appears in the entry below.
        shadowOf(themes).clickOnItem(1);
        assertEquals("Sky", ((Button) event.findViewById(R.id.btn_select_event_theme)).getText().toString());

        pick(controller, photoUri);
        assertEquals(View.VISIBLE, event.findViewById(R.id.layout_input_event_file).getVisibility());
        // The screen shows only the file name shot.jpg, not the full path.
        assertEquals("shot.jpg", ((TextView) event.findViewById(R.id.text_event_file_path)).getText().toString());

        ((EditText) event.findViewById(R.id.edit_event_picture_title)).setText("Waves");
        ((EditText) event.findViewById(R.id.edit_event_picture_memo)).setText("At noon");
        ((CheckBox) event.findViewById(R.id.chk_event_arrow_rss)).setChecked(true);
        event.onClickEnterEvent(null);
        // The wait ends when the server holds one entry and a new dialog has replaced the theme
        // dialog.
        waitUntil(() -> server.entries.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != themes);

        EventServer.Entry entry = server.entries.get(0);
        // The expected fields are the event id 7 as missionId, theme id 12, the ticked RSS box as
        // "1" and the untouched search option as "0".
        assertEquals("7", entry.fields.get("post.missionId"));
        assertEquals("Waves", entry.fields.get("post.title"));
        assertEquals("12", entry.fields.get("post.themeId"));
        assertEquals("1", entry.fields.get("post.allowRss"));
        assertEquals("0", entry.fields.get("post.allowSearch"));
        assertEquals("At noon", entry.fields.get("photo.description"));
        // The uploaded bytes must equal the file on disk, all 3000 of them.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), entry.file);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(event.getString(R.string.dialog_mobileevent_event_complete_message, "Summer photos"),
                shadowOf(done).getMessage().toString());
        // Confirming the completion dialog opens the event page at the server address plus
        // "/mission/7" and finishes the screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.getAddress() + "/mission/7", page.getDataString());
        assertTrue(event.isFinishing());
    }

    @Test
    public void aPhotoOverTenMegabytesIsRefusedAndAnEmptyOneIsRefusedByTheServer() throws Exception {
        ActivityController<MobileEventsActivity> controller = openEvent();
        MobileEventsActivity event = controller.get();
        // 10 * 1024 * 1024 + 1 = 10,485,761 bytes is one past 10 MiB, so the pick is refused with
        // the size dialog and the file hint stays visible.
        pick(controller, addPhoto(new File(photo.getParentFile(), "big.jpg"), 10 * 1024 * 1024 + 1));
        assertEquals(event.getString(R.string.dialog_mobileevent_excess_file_size_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, event.findViewById(R.id.text_hint_input_event_file).getVisibility());

        // The empty file passes the local size check; the server then refuses it, so no entry is
        // stored and the screen stays open.
        pick(controller, addPhoto(new File(photo.getParentFile(), "empty.jpg"), 0));
        ((EditText) event.findViewById(R.id.edit_event_picture_title)).setText("Nothing");
        ((EditText) event.findViewById(R.id.edit_event_picture_memo)).setText("Empty");
        event.onClickEnterEvent(null);
        waitUntil(() -> event.getString(R.string.dialog_mobileevent_upload_file_response_data_err).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(server.entries.isEmpty());
        assertFalse(event.isFinishing());
    }

    @Test
    public void anEventWithNoThemesKeepsTheScreenOpenAndSendsNoEntry() throws Exception {
        // The default server is swapped for one with no themes, and the preference is pointed at
        // it before the screen opens.
        server.stop();
        server = new EventServer();
        app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ServerAddress.KEY, server.getAddress()).commit();
        LoginAccountManager.getBaseInstance().login("user1", "secret", true, LoginAccountManager.LoginType.NormalLogin);
        ActivityController<MobileEventsActivity> controller = Robolectric.buildActivity(MobileEventsActivity.class,
                new Intent(app, MobileEventsActivity.class).putExtra("event_id", "7").putExtra("event_name", "Summer photos"))
                .setup();
        MobileEventsActivity event = controller.get();
        // The theme button never changes text here, so the wait is on the themes field itself.
        waitUntil(() -> event.themes != null);
        pick(controller, photoUri);
        ((EditText) event.findViewById(R.id.edit_event_picture_title)).setText("Waves");
        ((EditText) event.findViewById(R.id.edit_event_picture_memo)).setText("At noon");
        event.onClickEnterEvent(null);
        // Entering fails with the theme-list error dialog; no entry reaches the server and the
        // screen stays open.
        waitUntil(() -> event.getString(R.string.dialog_mobileevent_get_event_category_list_response_err).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(server.entries.isEmpty());
        assertFalse(event.isFinishing());
    }

    @Test
    public void theEventBrowserOpensItsPageAndSendsKnownAppLinksToTheMarket() throws Exception {
        String page = server.getAddress() + "/mission/7";
        EventAppBrowserImpl browser = Robolectric.buildActivity(EventAppBrowserImpl.class,
                new Intent(app, EventAppBrowserImpl.class).putExtra(InAppBrowser.EXTRA_URL, page)).setup().get();
        WebView web = findWebView(browser);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // A link in an app-link scheme is intercepted (true) and opens the market page of the
        // matching app, while a link under the event page returns false and loads in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kakaolink://send?msg=hi"));
        Intent market = shadowOf(browser).getNextStartedActivity();
        assertEquals("market://details?id=com.kakao.talk", market.getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/rules"));

        EventAppBrowser scripted = Robolectric.buildActivity(EventAppBrowser.class,
                new Intent(app, EventAppBrowser.class).putExtra(InAppBrowser.EXTRA_URL, page)).setup().get();
        // The scripted browser must register a JavascriptBridge under the name "android".
        assertTrue(shadowOf(findWebView(scripted)).getJavascriptInterface("android") instanceof JavascriptBridge);
    }

    /** The skin-filter event's dates lie in the past, so the editor's share can't reach it: the call made directly. */
    @Test
    public void aSkinFilterShareReachesTheServerAndItsAnswerComesBack() throws Exception {
        ArrayList<Boolean> results = new ArrayList<Boolean>();
        // The manager is called directly with a user, a version string and 66; the call must
        // return true and the listener's first result must be true.
        assertTrue(new SkinFilterEventManager<Object, Object>().requestShare("user1", "1.0", 66,
                (SkinFilterShareListener) results::add));
        waitUntil(() -> !results.isEmpty());
        assertTrue(results.get(0));
    }

    static WebView findWebView(Activity activity) {
        // The WebView is taken as the first child of the activity's content frame.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
