/*
 * Guide step that compares the system GPS provider with the app's GPS setting and then continues
 * the chain in every case. It calls the callback only when both are on. When the provider is off,
 * it switches the app setting off too. When only the setting is off, nothing changes. No dialog is
 * shown.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import android.content.Context;
import android.location.LocationManager;

import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public class GpsGuide extends GuideStep {

    public static final String TAG = GpsGuide.class.getSimpleName();
    private final BaseActivity activity;
    private final SettingsManager settings;
    private final GpsCallback gpsCallback;
    private DialogHelper dialogBuilder;

    public GpsGuide(BaseActivity activity, SettingsManager settings, GpsCallback  callback) {
        this.activity = activity;
        this.settings = settings;
        this.gpsCallback = callback;
        dialogBuilder = new DialogHelper(activity);
    }

    @Override
    public final void execute() {
        
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        if (gpsEnabled && settings.getConfig().isGpsEnabled()) {
            gpsCallback.onGpsReady();
        } else if (!gpsEnabled) {
            // Keeps the stored setting from staying on while the provider is disabled, so a later
            // run must find both on again.
            settings.getConfig().setGpsEnabled(false);
        }
        
        // Reached on every path, after the callback when there is one.
        super.proceed();
    }
}
