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
     * @param paramInt
     */
    static ConfirmDialog newInstance(int paramInt) {
        ConfirmDialog localConfirmDialog = new ConfirmDialog();
        Bundle localBundle = new Bundle();
        // paramInt is used as a string resource id for the title. Unlike DownloadConfirmDialog,
        // there is no zero check before setTitle.
        localBundle.putInt("title", paramInt);
        localConfirmDialog.setArguments(localBundle);
        return localConfirmDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int i = this.getArguments().getInt("title");

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.getActivity());

        // The single button closes the dialog and calls noop. There is no cancel choice.
        localBuilder.setTitle(i).
                setPositiveButton(R.string.are_you_going_to_download_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                        getActivity();
                        StampFragmentTabsPager.noop();
                    }
                });

        return localBuilder.create();
    }
}
