/*
 * Builds a plain Android Toast from a string; the private constructor keeps the class a static
 * helper.
 */
package com.evnotra.xji.ncamera.view.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the camera screens.
 */
public final class CustomToast {
    private CustomToast() {
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
