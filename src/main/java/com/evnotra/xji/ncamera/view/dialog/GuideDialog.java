/*
 * Shows an image above a close button in a title-less dialog built in code. The close button calls
 * the listener's onClose when one is set, or otherwise cancels the dialog itself. With a listener
 * set, closing the dialog is up to the listener.
 */
package com.evnotra.xji.ncamera.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;

/** A full guide image with a close button under it. */
public class GuideDialog extends Dialog {
    private final ImageView image;
    private GuideDialogListener listener;

    public GuideDialog(Context context) {
        super(context);
        // This must run before setContentView, or the platform rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(context);
        layout.addView(image);
        Button close = new Button(context);
        close.setText(R.string.guide_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener replaces the default cancel rather than adding to it.
                if (listener != null) {
                    listener.onClose();
                } else {
                    // cancel() also fires any cancel listener set on the dialog.
                    cancel();
                }
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Only forwards to setImage.
     */
    public void setGuideImage(int resId) {
        setImage(resId);
    }

    public void setListener(GuideDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Only forwards to setListener.
     */
    public void setOnConfirmListener(GuideDialogListener listener) {
        setListener(listener);
    }
}
