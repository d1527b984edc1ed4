package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evnotra.xji.ncamera.R;

/**
 * 확인 Dialog
 */
public final class ConfirmDialog extends android.support.v4.app.DialogFragment {

    /**
     * 해당 객체를 생성한다.
     * @param titleResId
     */
    static ConfirmDialog newInstance(int titleResId) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        // titleResId is used as a string resource id for the title. Unlike DownloadConfirmDialog,
        // there is no zero check before setTitle.
        args.putInt("title", titleResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int i = this.getArguments().getInt("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // The single button closes the dialog and calls noop. There is no cancel choice.
        builder.setTitle(i).
                setPositiveButton(R.string.are_you_going_to_download_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        getActivity();
                        StampFragmentTabsPager.noop();
                    }
                });

        return builder.create();
    }
}
