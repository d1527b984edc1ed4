/*
 * Callback through which the skin filter banner reports a tap on its close icon.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

public interface SkinFilterBannerListener {
    void onClose();
}
