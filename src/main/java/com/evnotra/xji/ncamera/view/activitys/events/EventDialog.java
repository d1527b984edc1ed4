package com.evnotra.xji.ncamera.view.activitys.events;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the event's dialogs: a dialog without a title that reports its buttons to one
 * DialogButtonListener.
 */
public class EventDialog extends Dialog {
    protected DialogButtonListener dialogListener;

    public EventDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public final void setListener(DialogButtonListener listener) {
        this.dialogListener = listener;
    }
}
