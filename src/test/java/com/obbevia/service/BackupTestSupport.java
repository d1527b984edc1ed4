package com.obbevia.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.ndrive.LoginErrorHandler;
import com.nhn.android.naver.login.LoginAccountManager;

import driveserver.DriveServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Signing in to the drive replacement, making photos and waiting for the backup threads. */
public final class BackupTestSupport {
    public static final String USER = "camuser";

    /**
     * Points the app at the drive, lets backups use mobile data (the test device has no Wi-Fi), signs
     * in as the login screen would and registers with the drive.
     */
    public static void signIn(Controller app, DriveServer drive) {
        app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ServerAddress.KEY, drive.getAddress()).commit();
        SettingsManager.getInstance(app).getShootSettings().setMobileDataAllowed(true);
        LoginAccountManager manager = LoginAccountManager.getBaseInstance();
        assertTrue(manager.login(USER, "secret", false, LoginAccountManager.LoginType.NormalLogin));
        AccountData account = SettingsManager.getInstance(app).getAccountData();
        account.setUserId(manager.getUserId());
        account.setCookie(manager.getCookie());
        account.setLoggedIn(true);
        assertTrue(new LoginErrorHandler(app).refreshSession());
    }

    /** Creates the backup service and hands its binder to the screens that bind it, as Android does. */
    public static NCService bindService(Application app) {
        NCService service = Robolectric.buildService(NCService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NCService.class),
                service.onBind(new Intent(app, NCService.class)));
        return service;
    }

    /** A small JPEG photo. */
    public static String photo(File folder, String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Runs the main looper until the condition holds (the uploads run on their own threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
