/*
 * Holds the skin filter event's name, version, overall date range, two sub-periods and page URL,
 * choosing one of two fixed configurations by AppUtils.isRealBuild. Dates are yyyy-MM-dd strings,
 * the format SkinFilterEventManager parses. In both configurations periods A and B lie inside the
 * overall range, with B after A.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import android.content.Context;

import com.evnotra.xji.ncamera.common.util.AppUtils;

public final class SkinFilterEventInfo {
    public String eventName = "";
    public int version = -1;
    public String startDate = "";
    public String endDate = "";
    public String url = "";
    public String periodAStart = "";
    public String periodAEnd = "";
    public String periodBStart = "";
    public String periodBEnd = "";

    public SkinFilterEventInfo(Context context) {
        if (AppUtils.isRealBuild(context)) {
            this.eventName = "2013_08_skin_filter_real";
            this.version = 1;
            this.startDate = "2013-08-22";
            this.endDate = "2013-09-08";
            this.periodAStart = "2013-08-22";
            this.periodAEnd = "2013-08-30";
            this.periodBStart = "2013-09-02";
            this.periodBEnd = "2013-09-08";
            this.url = "http://photo.vendor.example/event/1307/cameraAppStickerEventForAndroid.html";
            // Returning here keeps the real-build values from being overwritten by the non-real
            // values assigned below.
            return;
        }
        this.eventName = "2013_08_skin_filter_alpha";
        this.version = 1;
        this.startDate = "2013-08-01";
        this.endDate = "2013-08-31";
        this.periodAStart = "2013-08-08";
        this.periodAEnd = "2013-08-17";
        this.periodBStart = "2013-08-18";
        this.periodBEnd = "2013-08-31";
        this.url = "http://dev.photo.vendor.example/event/1307/cameraAppStickerEventForAndroid.html";
    }
}
