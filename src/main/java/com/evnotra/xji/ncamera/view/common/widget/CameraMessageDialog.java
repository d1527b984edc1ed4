/*
 * Shows a message in a dialog without a title. makeText sets an auto-dismiss delay that show()
 * schedules, while create leaves the delay at 0, so that dialog stays until it is dismissed.
 */
package com.evnotra.xji.ncamera.view.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;

/**
 * A short message over the camera screen, like a toast: makeText(...).show() goes away by itself
 * after the duration (0 short, 1 long); create(...).display() tells that shooting waits.
 */
public class CameraMessageDialog extends Dialog {
    private final TextView textView;
    /**
     * 0 means no timer; create never changes it.
     */
    private int durationMs = 0;

    private CameraMessageDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        textView = new TextView(context);
        // 16 dp of padding, converted to pixels with the screen density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText(message);
        setContentView(textView);
    }

    public static CameraMessageDialog makeText(Context context, String message, int duration) {
        CameraMessageDialog dialog = new CameraMessageDialog(context, message);
        // Any duration other than 1 gets the short 2000 ms.
        dialog.durationMs = duration == 1 ? 3500 : 2000;
        return dialog;
    }

    public static CameraMessageDialog create(Context context) {
        return new CameraMessageDialog(context, context.getString(R.string.camera_shoot_waiting));
    }

    /** Shows the message until it is cancelled. */
    public final void display() {
        // Skips the timer in show(), even on a dialog built by makeText.
        super.show();
    }

    @Override
    public void show() {
        super.show();
        if (durationMs > 0) {
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check avoids dismissing a dialog that was already closed before the
                    // delay ran out.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, durationMs);
        }
    }
}
