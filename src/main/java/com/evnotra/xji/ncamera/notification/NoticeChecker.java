/*
 * Keeps the seq of the last shown notice in the settings store; isAlreadyShown compares a seq
 * against it and markShown overwrites it.
 */
package com.evnotra.xji.ncamera.notification;

import android.content.Context;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

public class NoticeChecker {
    private static NoticeChecker instance;
    private static final String TAG = NoticeChecker.class.getSimpleName();

    public static NoticeChecker getInstance() {
        if (instance == null) {
            instance = new NoticeChecker();
        }
        return instance;
    }

    /**
     * Outside real status this always answers not shown, so every notice passes. Otherwise a
     * notice counts as shown when the stored seq is at least noticeSeq: with 5 stored, seq 5 is
     * hidden and seq 6 is shown.
     */
    public static boolean isAlreadyShown(Context context, int noticeSeq) {
        boolean isNoticeTest = !AppInitializer.getInstance().isRealStatus();
        if (isNoticeTest) {
            Logger.info(TAG, "CommnityNotificationChecker test를 위해 무조건 실패 발송 ");
            return false;
        }
        int shownSeq = SettingsManager.getInstance(context)
                .getSettingsStore().getLastShownSeq();
        if (shownSeq >= noticeSeq) {
            return true;
        }
        return false;
    }

    public static void markShown(Context context, int seq) {
        SettingsManager.getInstance(context).getSettingsStore().setLastShownSeq(seq);
    }
}
