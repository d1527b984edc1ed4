/*
 * Acts as a one-shot pre-draw hook: on the first pass it unregisters itself and runs the
 * fragment's callback if one is set. It then returns false, which cancels that drawing pass.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.ViewTreeObserver;

import com.evnotra.xji.ncamera.common.logging.Logger;

final class StickerFragmentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final StickerFragment fragment;

    StickerFragmentPreDrawListener(StickerFragment _fragment) {
        this.fragment = _fragment;
    }

    @Override
    public final boolean onPreDraw() {
        Logger.log(StickerFragment.TAG, "sticker display predraw");
        fragment.imageView.getViewTreeObserver().removeOnPreDrawListener(this);

        if (fragment.callback != null) {
            fragment.callback.run();
        }

        return false;
    }
}
