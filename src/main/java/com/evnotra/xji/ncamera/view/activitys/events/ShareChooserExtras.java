package com.evnotra.xji.ncamera.view.activitys.events;

import android.content.Intent;

/**
 * Intents that the share choosers list before the apps that take the shared item: none.
 */
public final class ShareChooserExtras {
    public static final Intent[] initialIntents = new Intent[0];

    private ShareChooserExtras() {
    }
}
