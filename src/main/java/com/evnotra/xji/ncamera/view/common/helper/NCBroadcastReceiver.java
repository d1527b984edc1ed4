/*
 * Registers itself for storage mount changes and the backup service's action, and turns each
 * broadcast into one listener call. register and unregister must be paired on the same context.
 */
package com.evnotra.xji.ncamera.view.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the storage and backup service broadcasts on to one screen while it is registered.
 * The backup service sends ACTION_HELPER_EVENT (extras "resultCode", "message").
 */
public class NCBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_HELPER_EVENT = "com.evnotra.xji.ncamera.action.HELPER_EVENT";

    private final Context context;
    private final NCBroadcastListener listener;

    public NCBroadcastReceiver(Context context, NCBroadcastListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        // Media broadcasts carry a file: URI, so their filter needs that scheme. The service
        // action carries no data and would not match a filter with a scheme, which is why it gets
        // a second filter.
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addAction(Intent.ACTION_MEDIA_REMOVED);
        media.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        media.addDataScheme("file");
        IntentFilter service = new IntentFilter(ACTION_HELPER_EVENT);
        context.registerReceiver(this, media);
        context.registerReceiver(this, service);
    }

    public void unregister() {
        // One call drops both registrations.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_HELPER_EVENT.equals(action)) {
            listener.onHelperEvent(new HelperEventCallback(intent.getIntExtra("resultCode", 0), intent.getStringExtra("message")));
        } else {
            // Every other action registered here is a removal or an unmount, so only MEDIA_MOUNTED
            // reports true.
            listener.onSdCardChanged(Intent.ACTION_MEDIA_MOUNTED.equals(action));
        }
    }
}
