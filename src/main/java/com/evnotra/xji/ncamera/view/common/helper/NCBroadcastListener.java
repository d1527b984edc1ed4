package com.evnotra.xji.ncamera.view.common.helper;

/** A screen that hears what NCBroadcastReceiver receives. */
public interface NCBroadcastListener {
    /** The backup service reported a result or an error. */
    void onHelperEvent(HelperEventCallback event);

    /** The external storage was mounted (true) or went away (false). */
    void onSdCardChanged(boolean available);

    /** The backup service's state changed; no broadcast reports it yet. */
    void onStorageEvent();
}
