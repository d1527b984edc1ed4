/*
 * Receives the seq broadcast sent after a notice notification is posted, and stores it through
 * NoticeChecker as the last shown seq.
 */
package com.evnotra.xji.ncamera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnotra.xji.ncamera.common.logging.Logger;

public class CommunityNoticeNoticificationReceiver extends BroadcastReceiver {

    private NoticeChecker checker;

    public CommunityNoticeNoticificationReceiver() {
        checker = NoticeChecker.getInstance();
    }

    public void onReceive(Context context, Intent intent) {
        int seq = intent.getIntExtra("com.nhn.android.commnunity.notification.NOTIFICATION_SEQ", 0);
        Logger.verbose("CommunityNoticeNoticificationReceiver", "브로드캐스트 받음: " + seq);
        // In real status this passes only when seq exceeds the stored value, so the stored seq
        // only grows: with 7 stored, 5 is ignored and 9 is taken. A missing extra reads as 0.
        if (!checker.isAlreadyShown(context, seq)) {
            checker.markShown(context, seq);
        }
    }
}
