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
     * @param paramInt 카테고리 ID
     */
    static DownloadConfirmDialog newInstance(final int paramInt) {
        DownloadConfirmDialog localDownloadConfirmDialog = new DownloadConfirmDialog();
        Bundle localBundle = new Bundle();
        // Title 0 means no title, because onCreateDialog skips setTitle for zero.
        localBundle.putInt("title", 0);
        localBundle.putInt("message", R.string.are_you_going_to_download_title);
        localBundle.putInt("categoryId", paramInt);
        localDownloadConfirmDialog.setArguments(localBundle);
        return localDownloadConfirmDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = this.getArguments().getInt("title");
        int message = this.getArguments().getInt("message");
        // categoryId is final so the click listener can capture it.
        final int categoryId = this.getArguments().getInt("categoryId");
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
        if (title != 0) {
            localBuilder.setTitle(title);
        }
        if (message != 0) {
            localBuilder.setMessage(message);
        }
        // The positive slot carries the "no" label and only calls noop. The negative slot carries
        // "yes" and starts the download.
        localBuilder.setPositiveButton(R.string.are_you_going_to_download_no, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                getActivity();
                StampFragmentTabsPager.noop();
            }
        }).setNegativeButton(R.string.are_you_going_to_download_yes, new DialogInterface.OnClickListener() {
            // The host activity must be a StampFragmentTabsPager, or this cast throws
            // ClassCastException.
            @Override
            public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                ((StampFragmentTabsPager) getActivity()).downloadStickerSet(categoryId);

            }
        });

        return localBuilder.create();
    }


}
