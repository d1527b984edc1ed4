/*
 * Asks whether to download one sticker category and starts the download when the user accepts.
 * newInstance stores the message id and the category id in the fragment arguments, and
 * onCreateDialog rebuilds the dialog from them, so the values survive if the fragment is
 * recreated. The negative button calls downloadStickerSet on the host, which must therefore be a
 * StampFragmentTabsPager, or the cast fails. The positive button does not call downloadStickerSet.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evnotra.xji.ncamera.R;

/**
 * 스티커 다운로드 여부를 묻는 확인 Dialog
 */
public final class DownloadConfirmDialog extends android.support.v4.app.DialogFragment {

    /**
     * istance 생성
     * @param categoryId 카테고리 ID
     */
    static DownloadConfirmDialog newInstance(final int categoryId) {
        DownloadConfirmDialog dialog = new DownloadConfirmDialog();
        Bundle args = new Bundle();
        // Title 0 means no title, because onCreateDialog skips setTitle for zero.
        args.putInt("title", 0);
        args.putInt("message", R.string.are_you_going_to_download_title);
        args.putInt("categoryId", categoryId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = this.getArguments().getInt("title");
        int message = this.getArguments().getInt("message");
        // Final so that the negative button's listener can read it.
        final int categoryId = this.getArguments().getInt("categoryId");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != 0) {
            builder.setTitle(title);
        }
        // A zero message id leaves the dialog without a message, in the same way as the title.
        if (message != 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.are_you_going_to_download_no, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                getActivity();
                StampFragmentTabsPager.noop();
            }
        }).setNegativeButton(R.string.are_you_going_to_download_yes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ((StampFragmentTabsPager) getActivity()).downloadStickerSet(categoryId);

            }
        });

        return builder.create();
    }


}
