/*
 * Shows one block of white text on a translucent bar, dark by default and red for message type 1;
 * a click anywhere on the bar sets it to GONE. Rotation turns only the text, so it stays upright
 * while the bar stays in place.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notice at the bottom of the camera screen; a tap hides it. Type 1 (a warning) is drawn on red.
 */
public class BottomNoticeView extends LinearLayout {
    private final TextView textView;
    private OnHideListener hideListener;

    public BottomNoticeView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // 8 dp converted to pixels and truncated, e.g. 8 x 2.75 = 22.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView);
        setMessageType(0);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    public final void setText(String text) {
        textView.setText(text);
    }

    public final void setMessageType(int type) {
        // Any type other than 1 falls back to the dark background.
        setBackgroundColor(type == 1 ? 0xcc9a1b1b : 0xcc202020);
    }

    public final void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    public final void setRotationIndex(int index) {
        textView.setRotation(-index * 90);
    }
}
