/*
 * Hosts a StickerView as its whole view and holds the state that view reads while drawing: the
 * image matrix and the dimmed flag. setCropRect sets the view's clip bounds. A one-shot pre-draw
 * listener added in onCreateView runs the Runnable from setPostDrawCallback once, before the first
 * drawing pass, and onDestroyView removes it. Setters may be called before the view exists, but
 * refresh and setCropRect do nothing until onCreateView has run.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.view.CropableImageView;

public class StickerFragment extends Fragment {

    final static String TAG = StickerFragment.class.getSimpleName();

    CropableImageView imageView;
    /**
     * Copied in setMatrix, so later changes to the caller's matrix don't affect drawing;
     * StickerView falls back to identity while this is null.
     */
    Matrix matrix;
    Runnable callback;
    /**
     * When true, StickerView draws stamps at alpha 128 instead of 255.
     */
    boolean dimmed = false;
    Callback stickerCallback;
    ViewTreeObserver.OnPreDrawListener preDrawListener = new StickerFragmentPreDrawListener(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new StickerView(this, inflater.getContext());
        // Registered before the view is returned so the listener fires on the view's first drawing
        // pass.
        imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        return imageView;
    }

    public final void refresh() {
        if (imageView != null) {
            imageView.invalidate();
        }
    }

    public final void setMatrix(Matrix matrix) {
        this.matrix = new Matrix(matrix);
    }

    public final void setPostDrawCallback(Runnable callback) {
        this.callback = callback;
    }

    public final void setCallback(Callback callback) {
        this.stickerCallback = callback;
    }

    public final void clearDimmed() {
        this.dimmed = false;
    }

    public final void setCropRect(RectF cropRect) {
        if (imageView != null) {
            imageView.setClipBounds(cropRect);
        }
    }

    @Override
    public final void onDestroyView() {
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        super.onDestroyView();
    }

    /**
     * Told about taps and stamp changes on the sticker layer.
     */
    public interface Callback {
        void cb_click(int x, int y);

        void cb_state_changed(boolean canDelete, StampInfo stampInfo);

        void cb_finish_transform(int state, StampInfo stampInfo);

        void cb_invalid_canvas_touch();
    }
}
