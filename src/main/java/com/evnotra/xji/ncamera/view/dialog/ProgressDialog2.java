package com.evnotra.xji.ncamera.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.evnotra.xji.ncamera.R;

/** The app's waiting dialog; showProgress() turns it into a bar for an upload's progress. */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context) {
        this(context, true);
    }

    public ProgressDialog2(Context context, boolean cancelable) {
        super(context);
        setMessage(context.getString(R.string.progress_wait));
        setCancelable(cancelable);
    }

    public void showProgress() {
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
    }
}
