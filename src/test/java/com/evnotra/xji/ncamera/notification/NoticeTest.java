/*
 * Runs the notice flow end to end against a local NoticeServer whose address setUp stores in the
 * app's preferences. Broadcasts schedule CameraNoticeService, the service fetches and posts
 * notification 102, DataIntensiveIntentService acts on a tap, and MainSettingActivity shows and
 * then clears the new-notice mark. Background work is awaited with BackupTestSupport.await, and
 * tearDown turns the real-server setting back off and stops the server.
 */
package com.evnotra.xji.ncamera.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.obbevia.service.BackupTestSupport;

import noticeserver.NoticeServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private Application app;
    private NoticeServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new NoticeServer();
        // commit writes synchronously, so the address is stored before the service reads it.
        app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ServerAddress.KEY, server.getAddress()).commit();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        setRealServer(false);
        server.stop();
    }

    /** A release build (config "real") instead of this debuggable alpha one. */
    private static void setRealServer(boolean real) throws Exception {
        // The field is private, so it is set by reflection on the AppInitializer singleton; the
        // change outlives the test, which is why tearDown resets it.
        Field field = AppInitializer.class.getDeclaredField("realServer");
        field.setAccessible(true);
        field.setBoolean(AppInitializer.getInstance(), real);
    }

    /** Starts the notice service and waits until it has posted the notice or given up. */
    private Notification fetch() throws Exception {
        CameraNoticeService service = Robolectric.buildService(CameraNoticeService.class).create().startCommand(0, 1).get();
        // Either a posted notice or the service stopping itself ends the wait, so fetch returns
        // null when nothing was shown.
        BackupTestSupport.await(() -> shadowOf(notifications).getNotification(102) != null || shadowOf(service).isStoppedBySelf());
        return shadowOf(notifications).getNotification(102);
    }

    @Test
    public void bootAndConnectivitySetTheDailyAlarmsAt14And20() {
        for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, "android.net.conn.CONNECTIVITY_CHANGE" }) {
            // Addressed to the app's own package, so the app's receivers get it.
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            // Runs the receivers queued on the main looper before the alarms are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            List<Integer> hours = new ArrayList<Integer>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                hours.add(at.get(Calendar.HOUR_OF_DAY));
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                assertEquals(CameraNoticeService.class.getName(),
                        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            }
            // Sorted so the check does not depend on the order the alarms were set; getting
            // exactly two after the second broadcast also shows that it replaced the alarms
            // instead of adding more.
            hours.sort(null);
            // The action is the failure message, naming the broadcast that left the wrong hours.
            assertEquals(action, "[14, 20]", hours.toString());
        }
    }

    @Test
    public void theServicePostsTheNoticeAndAShownNoticeIsNotShownAgain() throws Exception {
        // Switches this test to the real-server setting; tearDown turns it back off.
        setRealServer(true);
        server.addNotice("camera", 7, System.currentTimeMillis() - 1000, "normal", "New <b>stickers</b>",
                "ncamera://open", app.getPackageName(), "1", false);

        Notification notice = fetch();
        assertNotNull(notice);
        assertEquals("Camera", notice.extras.getString(Notification.EXTRA_TITLE));
        // The <b> tags from the server text are gone from the shown text.
        assertEquals("New stickers", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Waits until sequence 7 is stored as last shown, then clears the tray so the second fetch
        // can only find a newly posted notice; it finds none.
        BackupTestSupport.await(() -> SettingsManager.getInstance(app).getSettingsStore().getLastShownSeq() == 7);
        notifications.cancelAll();
        assertNull(fetch());
    }

    @Test
    public void tappingOpensTheTargetAppOrItsMarketPage() throws Exception {
        server.addNotice("camera", 3, 0, "normal", "Open", "ncamera://open", app.getPackageName(), "1", false);
        // Replays the notification's tap intent into DataIntensiveIntentService, as a tap would
        // send it.
        Intent tap = shadowOf(fetch().contentIntent).getSavedIntent();
        Robolectric.buildService(DataIntensiveIntentService.class, tap).create().startCommand(0, 1);
        BackupTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("ncamera://open"), opened.getData());
        // When the target package is installed, the link opens in that package.
        assertEquals(app.getPackageName(), opened.getPackage());

        server.addNotice("camera", 4, 0, "normal", "Read", "blog://post", "com.example.notinstalled", "1", false);
        // Clearing first stops fetch from returning the earlier notification straight away.
        notifications.cancelAll();
        tap = shadowOf(fetch().contentIntent).getSavedIntent();
        Robolectric.buildService(DataIntensiveIntentService.class, tap).create().startCommand(0, 2);
        BackupTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A package that is not installed leads to its market page instead.
        assertEquals(Uri.parse("market://details?id=com.example.notinstalled"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aFetchedNoticeMarksTheSettingsUntilTheNoticeArchiveOpens() throws Exception {
        server.addNotice("camera", 5, 0, "normal", "News", "ncamera://open", app.getPackageName(), "1", false);
        assertNotNull(fetch());
        ActivityController<MainSettingActivity> screen = Robolectric.buildActivity(MainSettingActivity.class).setup();
        MainSettingActivity settings = screen.get();
        // The fetched notice shows the new-notice icon on the settings screen.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notice_new_icon).getVisibility());

        settings.onClickPgNotification(null);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(NaverNoticeArchiveActivity.class.getName(), started.intent.getComponent().getClassName());
        NaverNoticeArchiveActivity archive = Robolectric.buildActivity(NaverNoticeArchiveActivity.class, started.intent).setup().get();
        archive.finish();
        // Pausing, delivering the result and then resuming follows the order Android uses when a
        // screen comes back to the one that started it for a result.
        screen.pause();
        shadowOf(settings).receiveResult(started.intent, shadowOf(archive).getResultCode(), null);
        screen.resume();

        assertFalse(SettingsManager.getInstance(app).getShootSettings().hasNewNotice());
        // Returning from the archive clears the stored mark and hides the icon once the screen
        // resumes.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.notice_new_icon).getVisibility());
    }
}
