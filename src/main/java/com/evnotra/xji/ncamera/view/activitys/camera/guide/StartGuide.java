/*
 * Last guide step, which logs whether this is the first start and then continues. Both branches
 * call proceed, so the result is the same either way.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

public class StartGuide extends GuideStep {
    private static final String TAG = StartGuide.class.getSimpleName();
    private SettingsManager settings;

    public StartGuide(SettingsManager settingsManager) {
        this.settings = settingsManager;
    }

    @Override
    public final void execute() {
        Logger.log(TAG, "start : " + settings.getConfig().isFirstStart());
        // Either branch reaches proceed, and since the next step is null here, that ends the
        // chain.
        if (!settings.getConfig().isFirstStart()) {
            super.proceed();
        } else {
            super.proceed();
        }
    }
}
