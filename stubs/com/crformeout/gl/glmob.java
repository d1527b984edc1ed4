package com.crformeout.gl;

import android.app.Activity;

/**
 * Plain stand-in for an injected overlay/ad SDK: the camera screen calls it on create, and it
 * shows nothing.
 */
public final class glmob {
    private glmob() {
    }

    public static void interfaceGlMob(Activity activity) {
    }

    public static void interfaceGlMobBN(Activity activity) {
    }

    public static void setFloatView(Activity activity) {
    }
}
