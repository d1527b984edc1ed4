package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evnotra.xji.ncamera.R;

/**
 * 스티커 다운로드 여부를 묻는 확인 Dialog
 */
public final class DownloadConfirmDialog extends android.support.v4.app.c {

    /**
     * istance 생성
     * @param paramInt 카테고리 ID
     */
    static DownloadConfirmDialog newInstance(final int paramInt) {
        DownloadConfirmDialog localDownloadConfirmDialog = new DownloadConfirmDialog();
        Bundle localBundle = new Bundle();
        // Title 0 means no title, because f() skips setTitle for zero.
        localBundle.putInt("title", 0);
        localBundle.putInt("message", R.string.are_you_going_to_download_title);
        localBundle.putInt("categoryId", paramInt);
        localDownloadConfirmDialog.e(localBundle);
        return localDownloadConfirmDialog;
    }

    @Override
    public final Dialog f() {
        int title = this.l().getInt("title");
        int message = this.l().getInt("message");
        // categoryId is final so the click listener can capture it.
        final int categoryId = this.l().getInt("categoryId");
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(m());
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
                m();
                StampFragmentTabsPager.noop();
            }
        }).setNegativeButton(R.string.are_you_going_to_download_yes, new DialogInterface.OnClickListener() {
            // The host activity must be a StampFragmentTabsPager, or this cast throws
            // ClassCastException.
            @Override
            public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                ((StampFragmentTabsPager) m()).downloadStickerSet(categoryId);

            }
        });

        return localBuilder.create();
    }


}
