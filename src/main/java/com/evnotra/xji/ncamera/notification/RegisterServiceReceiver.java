/*
 * Broadcast receiver that reschedules two notice alarms on every broadcast and then may start
 * CameraNoticeService. For connectivity changes it starts NCService when the network is up, runs a
 * pending notice check right away, or stops when the network is down. Other actions, and a
 * network-up change with no pending check, fall through to the confirm check, which marks the
 * check done before starting the notice service.
 */
package com.evnotra.xji.ncamera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.store.SettingsStore;
import com.obbevia.service.NCService;

public class RegisterServiceReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent option) {
        Logger.debug("RegisterServiceReceiver", "onReceive : " + option.getAction());

        SettingsStore store = SettingsManager.getInstance(context)
                .getSettingsStore();

        int seq = store.getLastSeq();

        // The two intents differ only in action, which is enough for Intent.filterEquals to treat
        // them as distinct; both calls pass the stored last seq.
        NoticeScheduler.scheduleAlarm(context, createServiceIntent(context, "com.nhn.android.blog.notification.ACTION_PM02_NOTIFICATION"), 14, seq);
        NoticeScheduler.scheduleAlarm(context, createServiceIntent(context, "com.nhn.android.blog.notification.ACTION_PM08_NOTIFICATION"), 20, seq);

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(option.getAction())) {
            boolean isNetworkDown = option.getBooleanExtra("noConnectivity", false);

            // The backup queue may be held for Wi-Fi: the backup service looks again.
            if (!isNetworkDown) {
                context.startService(new Intent(context, NCService.class));
            }

            boolean isPendingCheck = store.hasPendingCheck();

            // The pending flag is cleared before the start, so a later connectivity change does
            // not start the service again for the same check.
            if (!isNetworkDown && isPendingCheck) {
                store.clearPendingCheck();
                Intent service = new Intent(context, CameraNoticeService.class);
                context.startService(service);
                Logger.info("RegisterServiceReceiver", "startService action = android.net.conn.CONNECTIVITY_CHANGE");
                return;
            }
            if (isNetworkDown) {
                Logger.info("RegisterServiceReceiver", "confirmBlogNoticeNotification isNetworkDown == true");
                return;
            }
        }

        // markChecked runs before the start, and CameraNoticeService.onError clears it again if
        // the fetch fails.
        if (store.isBlogNoticeConfirmRequired()) {
            Logger.info("RegisterServiceReceiver", "confirmBlogNoticeNotification Config.getInstance().isRealStatus() = " + AppInitializer.getInstance().isRealStatus());
            store.markChecked();
            Intent service = new Intent(context, CameraNoticeService.class);
            context.startService(service);
        }
    }

    private static Intent createServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, CameraNoticeService.class);
        intent.setAction(action);
        return intent;
    }

}
