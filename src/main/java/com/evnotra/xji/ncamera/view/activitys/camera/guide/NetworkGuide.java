/*
 * Guide step that shows a network dialog before continuing under certain conditions: automatic
 * upload is on, there is no mobile, Wi-Fi or WiMAX connection, and DataManager is not ready.
 * Otherwise it continues at once. The dialog's first button checks connectivity again and opens
 * the dialog again while still offline, so it continues only once a connection exists. The second
 * button continues without checking. Either button that leads on calls proceed, so the rest of the
 * chain runs from inside the dialog callback.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import android.content.DialogInterface;

import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public class NetworkGuide extends GuideStep {
    public static final String TAG = NetworkGuide.class.getSimpleName();
    final BaseActivity activity;
    private final SettingsManager settings;
    final GuideCallback callback;
    private final DialogHelper dialogBuilder;

    public NetworkGuide(BaseActivity activity, SettingsManager settings, GuideCallback callback) {
        this.activity = activity;
        this.settings = settings;
        this.callback = callback;
        this.dialogBuilder = new DialogHelper(activity);
    }

    @Override
    public final void execute() {
        // All five conditions must hold for the dialog. Any connection type, disabled upload or a
        // ready DataManager skips it.
        if (!NetworkHelper.getInstance(activity.getApplicationContext()).isMobileConnected()
                && !NetworkHelper.getInstance(activity.getApplicationContext()).isWifiConnected()
                && !NetworkHelper.getInstance(activity.getApplicationContext()).isWimaxConnected() && this.settings
                .getConfig().isAutoUploadEnabled() && !DataManager.isReady()) {
            showNetworkDialog();
        } else {
            super.proceed();
        }
    }

    final void showNetworkDialog() {
        dialogBuilder.createNetworkDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!NetworkHelper.getInstance(activity.getApplicationContext()).isMobileConnected()
                        && !NetworkHelper.getInstance(activity.getApplicationContext()).isWifiConnected()
                        && !NetworkHelper.getInstance(activity.getApplicationContext()).isWimaxConnected()) {
                    // Opens a fresh dialog instead of continuing, so the user stays on this step
                    // until a connection appears or the second button is pressed.
                    showNetworkDialog();
                    return;
                }
                GuideCallback guideCallback = callback;
                // Connectivity is back, so the chain continues from this step.
                proceed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface p1, int p2) {
                // Continues even while offline.
                proceed();
            }
        }).show();
    }
}
