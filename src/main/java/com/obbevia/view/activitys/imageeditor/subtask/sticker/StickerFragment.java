package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.view.CropableImageView;

public class StickerFragment extends Fragment {

    final static String TAG = StickerFragment.class.getSimpleName();

    CropableImageView imageView;
    Matrix matrix;
    Runnable callback;
    boolean dimmed = false;
    /**
     * The same instance is registered in a() and removed in i(), so it must not be replaced in
     * between.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new StickerFragmentPreDrawListener(this);

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        imageView = new StickerView(this, inflater.getContext());
        // The view's first pre-draw runs callback once through preDrawListener.
        imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        return imageView;
    }

    public final void refresh() {
        if (imageView != null) {
            imageView.invalidate();
        }
    }

    public final void setMatrix(Matrix matrix) {
        // Copied so that later changes to the caller's matrix do not move the stickers.
        this.matrix = new Matrix(matrix);
    }

    public final void setPostDrawCallback(Runnable callback) {
        this.callback = callback;
    }

    public final void clearDimmed() {
        this.dimmed = false;
    }

    public final void setCropRect(RectF cropRect) {
        if (imageView != null) {
            imageView.setCropRect(cropRect);
        }
    }

    @Override
    public final void i() {
        // Detaches the listener in case the first pre-draw never happened.
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        super.i();
    }
}
