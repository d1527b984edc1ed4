/*
 * Shows a horizontal progress dialog while stickers download, and the user can close it only with
 * the back key. The dialog and the fragment are both made non-cancelable, so the framework does
 * not close it by itself. A key listener catches back, asks the StampFragmentTabsPager host to
 * cancel the download when an activity is attached, and dismisses the dialog.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.evnotra.xji.ncamera.R;

/**
 * 스티커 다운로드 중 보여지는 ProgressDialog
 */
public final class DownloadProgressDialog extends android.support.v4.app.DialogFragment {

    /**
     * 객체 생성 함수.
     */
    public static DownloadProgressDialog newInstance() {
        return new DownloadProgressDialog();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.download_sticker_progress_body));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // No progress is set here; the bar starts at 0 of a maximum of 1.
        progressDialog.setMax(1);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back consumes the key so no further back handling runs; other
                // keys return false and pass on.
                boolean ready = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    FragmentActivity activity = getActivity();
                    // With no activity there is nothing to cancel, so the dialog is only
                    // dismissed. Otherwise the host, which must be a StampFragmentTabsPager,
                    // cancels the download before the dismissal.
                    if (activity == null) {
                        dismiss();
                        ready = true;
                    } else {
                        ((StampFragmentTabsPager) activity).cancelDownload();
                        dismiss();
                        ready = true;
                    }
                }
                return ready;
            }
        });
        progressDialog.setCancelable(false);
        setCancelable(false);
        return progressDialog;
    }
}
