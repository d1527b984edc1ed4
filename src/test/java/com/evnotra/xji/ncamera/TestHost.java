package com.evnotra.xji.ncamera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLinux;

/** What the tests' host does as a device would: the storage layout, file opening, time passing on the main looper. */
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

    /** A file opened for reading only must exist, as on a device (Robolectric's open makes it, empty). */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class DeviceFiles extends ShadowLinux {
        @Implementation
        protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
            if ((flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY && !new File(path).exists()) {
                throw new ErrnoException("open", OsConstants.ENOENT);
            }
            return super.open(path, flags, mode);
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
