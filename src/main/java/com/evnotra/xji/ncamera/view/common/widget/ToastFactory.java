package com.evnotra.xji.ncamera.view.common.widget;

import android.content.Context;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;

/**
 * The toast that tells a collage is full and the shutter saves it.
 */
public final class ToastFactory {
    private ToastFactory() {
    }

    public static Toast makeToast(Context context) {
        return Toast.makeText(context, R.string.toast_grid_full, Toast.LENGTH_SHORT);
    }
}
