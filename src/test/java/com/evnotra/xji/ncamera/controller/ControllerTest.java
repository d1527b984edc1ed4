/*
 * Runs against the Controller that Robolectric builds as the manifest's Application and checks its
 * singleton, its caches and the rules it keeps for screens. A restart is imitated by clearing the
 * framework's in-memory preferences cache and building a second Controller on the same base
 * context, so the settings have to come back from the stored files.
 */
package com.evnotra.xji.ncamera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.xmlbean.ServiceResponse;
import com.evnotra.xji.ncamera.view.activitys.ConfirmActivity;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Application's start, its stored settings and the rules it keeps for the screens. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @Test
    public void theApplicationStartsWholeAndItsSettingsOutliveARestart() throws Exception {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        // getInstance must return the same object the framework created.
        assertSame(app, Controller.getInstance());
        // onCreate ran to its end: the stamp cache made last holds a bitmap
        Bitmap stamp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        app.cacheStampBitmap("stamp", stamp);
        assertSame(stamp, app.getCachedStampBitmap("stamp"));

        SettingsManager settings = SettingsManager.getInstance(app);
        settings.getShootSettings().setTimerDelay(10);
        settings.getAccountData().setUserId("kim");
        settings.getAlbumPrefs().setKindState(2);

        // a restart: the memory of the process is gone, the stored file stays
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        // Once ContextImpl's static preferences cache is dropped, the next reads load from the
        // stored files; this second Controller stands for the new process.
        Controller restarted = new Controller();
        // attachBaseContext is protected, so reflection does the framework's attach before
        // onCreate is called by hand.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();

        SettingsManager after = SettingsManager.getInstance(restarted);
        // The value written through the shoot settings is read back through the cache data, so
        // both accessors have to reach the same stored value.
        assertEquals(10, after.getCacheData().getTimerSeconds());
        // The account is read through DataManager, so the restarted onCreate must have rebuilt it
        // from the stored settings.
        assertEquals("kim", ((DataManager) DataManager.getInstance()).getSettings().getAccountData().getUserId());
        assertEquals(2, after.getAlbumPrefs().getKindState());
    }

    @Test
    public void performActionOpensTheTargetScreenFromTheCurrentOne() {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        // A resumed InAppBrowser gives performAction a current screen to start from.
        InAppBrowser screen = Robolectric.buildActivity(InAppBrowser.class, new Intent()).setup().get();

        app.performAction(ConfirmActivity.class);
        // Runs whatever performAction posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // The start is recorded on this activity's shadow, which shows the launch came from the
        // current screen.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theServiceResponseCacheKeepsTheTenLastUsed() {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        ServiceResponse first = new ServiceResponse();
        app.putXmlBean("user0", first);
        // Ten more puts make eleven keys; user0 is read after each put, so user1 is the least
        // recently used when the limit of ten is passed, and it is the one dropped.
        for (int i = 1; i <= 10; i++) {
            app.putXmlBean("user" + i, new ServiceResponse());
            // reading user0 keeps it among the recent ones
            assertSame(first, app.getXmlBean("user0"));
        }
        assertNull(app.getXmlBean("user1"));
        assertNotNull(app.getXmlBean("user2"));
        // A null value reads back as null.
        app.putXmlBean("user11", null);
        assertNull(app.getXmlBean("user11"));
    }
}
