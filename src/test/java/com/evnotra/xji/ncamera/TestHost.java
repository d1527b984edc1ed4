package com.evnotra.xji.ncamera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests' host does as a device would: the storage layout, and time passing on the main looper. */
public final class TestHost {

    private TestHost() {
    }

    /** The app's cache folder lies under Android/data on the shared storage, as on a device. */
    @Implements(Environment.class)
    public static class DeviceEnvironment extends ShadowEnvironment {
        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            File cache = new File(getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
            cache.mkdirs();
            return new File[] {cache};
        }
    }

    /** Runs the main looper 50 ms at a time until the condition holds (work on other threads goes on meanwhile). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }
}
