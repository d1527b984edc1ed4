/*
 * Result hook for NoticeFetcher, called on the fetcher thread with either a parsed result or an
 * error.
 */
package com.evnotra.xji.ncamera.notification;

import com.evnotra.xji.ncamera.notification.result.CommunityNoticeResult;

public abstract interface NoticeCallback {
    public abstract void onResult(CommunityNoticeResult result);

    public abstract void onError();
}
