/*
 * Downloads one sticker category on its own thread through the static
 * ImageEditorActivity.stickerLoader and reports its status to a Handler as arg1 codes. At the
 * start it attaches the pager's download listener, clears the pager's shared paused flag and sends
 * START, and it clears the listener on each path. A failed download sends ERROR. A successful one
 * loads the category, records its sticker count and sends DO_DOWNLOAD_CATEGORY with the category
 * id in arg2. The loading step and the final FINISH message are skipped if paused is true by then.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.os.Handler;
import android.os.Message;

import com.nhn.android.sticker.model.Sticker;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

import java.util.List;

/**
 * 스티커 다운로드를 담당하는 Thread
 */
final class StickerDownloadThread extends Thread {

    final StampFragmentTabsPager pager;
    Handler handler;
    int categoryId;

    /**
     *
     * @param pager Activity
     * @param handler Handler
     * @param categoryId 카테고리 ID
     */
    StickerDownloadThread(StampFragmentTabsPager pager,  Handler handler,  int categoryId) {
        this.pager = pager;
        this.handler = handler;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        int STATUS_START = 1;
        int STATUS_FINISH = 2;
        int STATUS_ERROR = 3;
        int STATUS_DO_DOWNLOAD_CATEGORY = 4;

        ImageEditorActivity.stickerLoader.setDownloadListener(this.pager.downloadListener);
        // Cleared so that a pause left over from an earlier download does not suppress this run's
        // messages.
        this.pager.paused = false;

        Message message = this.handler.obtainMessage();
        message.arg1 = STATUS_START;
        this.handler.sendMessage(message);

        // If preparation fails, no ERROR is sent; only FINISH follows, and only when not paused.
        if (ImageEditorActivity.stickerLoader.prepareDownload(categoryId)) {
            if (! ImageEditorActivity.stickerLoader.downloadCategory(categoryId)) {
                ImageEditorActivity.stickerLoader.setDownloadListener(null);
                message = handler.obtainMessage();
                message.arg1 = STATUS_ERROR;
                handler.sendMessage(message);
            } else {
                ImageEditorActivity.stickerLoader.setDownloadListener(null);

                if (!this.pager.paused) {
                    ImageEditorActivity.stickerLoader.loadCategory(categoryId);

                    List<Sticker> stickers = ImageEditorActivity.stickerLoader.getStickerList(categoryId);
                    // A null list skips the count and the message, but finishDownload still runs.
                    if (stickers != null) {
                        ImageEditorActivity.stickerLoader.setStickerCount(categoryId, stickers.size());

                        message = this.handler.obtainMessage();
                        message.arg1 = STATUS_DO_DOWNLOAD_CATEGORY;
                        message.arg2 = categoryId;
                        this.handler.sendMessage(message);
                    }
                }
                ImageEditorActivity.stickerLoader.finishDownload();
            }
        } else {
            ImageEditorActivity.stickerLoader.setDownloadListener(null);
        }

        // Also sent after ERROR, so the handler then sees ERROR followed by FINISH.
        if (! this.pager.paused) {
            message = this.handler.obtainMessage();
            message.arg1 = STATUS_FINISH;
            this.handler.sendMessage(message);
        }
    }
}
