package com.evnotra.xji.ncamera.view.activitys.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * The first share grid: only the messenger, blog and social apps that InitShareChooserActivity
 * reports, each cell the app's icon above its name. The rest wait in CustomShareAdapter's list.
 */
public class ShareChooserAdapter extends CustomShareAdapter {
    static final List<String> SHARE_PACKAGES = Arrays.asList("jp.naver.line.android", "com.kakao.talk",
            "com.nhn.android.band", "com.nhn.android.blog", "com.nhn.android.navercafe", "com.facebook.katana",
            "com.twitter.android", "com.nhn.android.me2day", "com.kakao.story");

    public ShareChooserAdapter(Activity activity, Intent target, Intent[] initialIntents) {
        super(activity, target, initialIntents);
    }

    @Override
    boolean accepts(String packageName) {
        return SHARE_PACKAGES.contains(packageName);
    }

    @Override
    void setIcon(TextView view, Drawable icon) {
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
