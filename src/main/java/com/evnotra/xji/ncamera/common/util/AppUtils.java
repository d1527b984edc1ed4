/*
 * Static helpers for an Android app: dip-to-pixel conversion, decimal truncation, stream copying
 * and quiet closing, locale and build-type checks, and an Intent that brings back a running task
 * of this package. copyStream relies on closeQuietly to close both streams when copying fails. No
 * state is kept between calls.
 */
package com.evnotra.xji.ncamera.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public final class AppUtils {
    public static int dipToPx(Resources resources, float dipValue) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dipValue * metrics.density + 0.5f);
    }

    public static float roundToFourDecimals(float val) {
        int power = (int) Math.pow(10, 4);
        // This truncates toward zero rather than rounding: 1.23456f × 10000 ≈ 12345.6, the cast
        // gives 12345, and dividing back gives about 1.2345.
        return ((float) ((int) (val * power))) / power;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;

        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        } finally {
            // This also runs after the explicit closes, and closing an already closed Closeable
            // has no effect; when read or write throws, it is what closes both streams.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean isKoreanLocale(Context context) {
        String currentLocale = context.getResources().getConfiguration().locale.getLanguage();
        final String korean = Locale.KOREAN.getLanguage();
        return korean.equals(currentLocale);
    }

    /**
     * manifest의 config 메타데이터가 real인 경우 리얼 빌드임을 판단한다.
     *
     * @param context 앱의 context
     * @return config가 real이거나 패키지 정보를 얻지 못하면 true를, 그렇지 않으면 false를 돌려준다.
     */
    public static boolean isRealBuild(Context context) {
        boolean isRealBuild = true;
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;

        try {
            pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup counts as a real build, because isRealBuild still holds true
            // here.
            return isRealBuild;
        }
        if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey("config")) {
            // The value is lowercased first, so "REAL" and "Real" also count as a real build.
            String str = applicationInfo.metaData.getString("config").toLowerCase();
            if (str.equals("real")) {
                return isRealBuild;
            } else if (str.equals("alpha")) {
                return false;
            }
        }
        // Missing metadata, a missing config key or any value other than "real" returns false.
        return false;
    }

    @SuppressWarnings("deprecation")
    public static Intent getTaskIntent(Context context, Class actClass) {
        Intent launchIntent = null;
        if (context != null && actClass != null) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // At most 100 tasks are scanned in list order, and the first task whose base activity
            // belongs to this package decides the result.
            List<ActivityManager.RunningTaskInfo> services = manager.getRunningTasks(100);
            if (services == null) {
                return new Intent(context, actClass);
            } else {
                launchIntent = new Intent(context, actClass);
                for (ActivityManager.RunningTaskInfo info : services) {
                    if ((info != null)
                            && (info.baseActivity != null)) {
                        if (info.baseActivity.getPackageName().equals(context.getPackageName())) {
                            if (!TextUtils.isEmpty(info.baseActivity.getClassName())) {
                                Intent intent = new Intent();
                                intent.setComponent(info.baseActivity);
                                return intent;
                            } else {
                                // An empty class name on the first matching task ends the search,
                                // so the actClass Intent is returned.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // This is null when context or actClass is null, and otherwise the actClass Intent when no
        // task of this package matched.
        return launchIntent;
    }
}
