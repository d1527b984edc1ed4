package com.evnotra.xji.ncamera.view.common.widget;

import android.content.Context;

import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView;

/**
 * The camera's name for the app's one horizontal list (HorizontialListView).
 */
public class HorizontalListView extends HorizontialListView {

    public HorizontalListView(Context context) {
        super(context);
    }
}
