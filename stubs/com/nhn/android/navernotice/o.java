package com.nhn.android.navernotice;

import android.content.Context;

/**
 * Stand-in for the notice SDK's notice store: b(context) is the newest notice, or null.
 */
public class o {
    public static NaverNoticeData b(Context context) {
        return NoticeManager.getNewestNotice(context);
    }
}
