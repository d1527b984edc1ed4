/*
 * Entry step that builds a new chain each time execute runs: camera, then GPS, then network, then
 * start. Its own listener is copied to the network and start steps, so it must be set before
 * execute. The chain then starts at the camera step through proceed. A step that shows a dialog
 * pauses the chain until the user answers.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public final class MainGuide extends GuideStep {
    private final BaseActivity activity;
    private final SettingsManager settings;
    private final GpsCallback gpsCallback;
    private final GuideCallback guideCallback;

    public MainGuide(BaseActivity activity, SettingsManager settings, GpsCallback gpsCallback, GuideCallback guideCallback) {
        this.activity = activity;
        this.settings = settings;
        this.gpsCallback = gpsCallback;
        this.guideCallback = guideCallback;
    }

    @Override
    public final void execute() {
        buildGuideChain();
    }

    public final void buildGuideChain() {
        GpsGuide gpsGuide = new GpsGuide(activity, settings, gpsCallback);
        CameraGuide cameraGuide = new CameraGuide(activity);
        NetworkGuide networkGuide = new NetworkGuide(activity, settings, guideCallback);
        StartGuide startGuide = new StartGuide(settings);
        
        // Order is camera, GPS, network, start. The alarm and storage steps are not linked into
        // this chain.
        cameraGuide.setNext(gpsGuide);
        gpsGuide.setNext(networkGuide);
        networkGuide.setListener(listener);
        networkGuide.setNext(startGuide);
        // A null next makes start the last step, where proceed returns false.
        startGuide.setNext(null);
        startGuide.setListener(listener);
        
        super.setNext(cameraGuide);
        super.proceed();
    }
}
