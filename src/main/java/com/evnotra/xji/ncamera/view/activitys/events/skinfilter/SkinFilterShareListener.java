/*
 * Receives whether a skin filter share request succeeded, delivered by the manager's background
 * task when it completes.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

public interface SkinFilterShareListener {
    void onShareResult(boolean result);
}
