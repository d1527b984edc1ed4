/*
 * Keeps a text view invisible until show sets a message and makes it visible, then posts a
 * runnable that hides it after duration milliseconds. setState(0) cancels that runnable and hides
 * the view at once.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation.RotationTextView;

/**
 * A message shown over the screen for {@code duration} ms.
 */
public class TimedMessageView extends RotationTextView {
    /**
     * Read at each show, so a change applies to the next message.
     */
    protected int duration = 2000;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    public TimedMessageView(Context context) {
        super(context);
        setVisibility(View.INVISIBLE);
    }

    /** Puts the view over {@code activity}'s content, centred, once. */
    public final void bind(Activity activity) {
        // The parent check keeps a second bind from adding the view again, which addView would
        // refuse.
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public final void show(String message) {
        setText(message);
        setVisibility(View.VISIBLE);
        // Drops the pending hide so a new message gets the full time: shown at 0 ms and again at
        // 1500 ms, it hides at 3500 ms, not 2000.
        removeCallbacks(hide);
        postDelayed(hide, duration);
    }

    /** 0 takes the message away at once. */
    public final void setState(int state) {
        // Any state other than 0 is ignored.
        if (state == 0) {
            removeCallbacks(hide);
            setVisibility(View.INVISIBLE);
        }
    }
}
