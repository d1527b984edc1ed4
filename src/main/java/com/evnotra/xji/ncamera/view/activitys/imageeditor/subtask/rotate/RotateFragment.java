/*
 * An editor step rotates and flips the image. When its view is created, it replaces the top bar's
 * content with a rotation title and removes any source, sticker and frame fragments that are
 * already there. It then adds new ones to one shared container. Each button reports a click name
 * to DataManager and calls one of four operations. Each operation transforms the source fragment,
 * refits it to any frame, gives every sticker in the shared EditorState the new image matrix and
 * refreshes the sticker view. Inside an ImageEditorActivity it also updates the save button.
 * setBitmap loads a new image and repeats the frame and sticker refresh.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.rotate;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.obbevia.view.activitys.imageeditor.EditorFragment;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.SourceFragment;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.FlipHorizontal;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.FlipVertical;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RotateClockwise90;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RotateCounterClockwise90;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameBitmaps;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.MatrixSnapshot;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class RotateFragment extends EditorFragment {

    private static final String TAG = RotateFragment.class.getSimpleName();

    public RotateFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_ attributes have no
        // container to resolve against.
        return inflater.inflate(R.layout.layout_rotate_fragment, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && view != null) {
            if (getActivity() != null) {
                final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.editor_top_bar);
                if (layout != null) {
                    // The bar is rebuilt after a 100 ms delay. getActivity() is checked again inside because
                    // the task runs later.
                    layout.postDelayed(new Runnable() {

                        @Override
                        public final void run() {
                            if (getActivity() != null) {
                                // -2 is WRAP_CONTENT for both dimensions; the 13.33 dp left margin
                                // is converted to pixels and truncated.
                                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                                        -2, -2);
                                layoutParams.leftMargin = (int) TypedValue.applyDimension(1, 13.33F,
                                        getActivity().getResources().getDisplayMetrics());
                                // Clears whatever content the shared bar already holds before the
                                // title image is added.
                                layout.removeAllViews();
                                // 19 combines Gravity.CENTER_VERTICAL (16) and Gravity.LEFT (3).
                                layout.setGravity(19);
                                ImageView imageview = new ImageView(getActivity());
                                imageview.setBackgroundResource(R.drawable.title_rotation);
                                layout.addView(imageview, layoutParams);
                            }
                        }
                    }, 100L);
                }
            }
            FragmentManager manager = getFragmentManager();
            // Any source, sticker or frame fragment still registered under its class-name tag is
            // removed, each in its own transaction, so the new instances added below do not sit
            // beside older ones.
            Fragment fragment = getFragmentManager().findFragmentByTag(SourceFragment.class.getName());
            if (fragment != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
            Fragment fragment1 = getFragmentManager().findFragmentByTag(StickerFragment.class.getName());
            if (fragment1 != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(fragment1);
                transaction.commit();
            }
            Fragment fragment2 = getFragmentManager().findFragmentByTag(FrameFragment.class.getName());
            if (fragment2 != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(fragment2);
                transaction.commit();
            }
            // replace puts the source fragment in the container first; the sticker and frame
            // fragments are then added after it in that order, each found later by its class-name
            // tag.
            FragmentTransaction transaction = manager.beginTransaction();
            sourceFragment = (SourceFragment) Fragment.instantiate(getActivity(), SourceFragment.class.getName(), null);
            transaction.replace(R.id.editor_rotate_src_fragment_frame, sourceFragment, SourceFragment.class.getName());
            transaction.commit();
            sourceFragment.setHasOptionsMenu(true);
            transaction = manager.beginTransaction();
            stickerFragment = (StickerFragment) Fragment.instantiate(getActivity(), StickerFragment.class.getName(), null);
            transaction.add(R.id.editor_rotate_src_fragment_frame, stickerFragment, StickerFragment.class.getName());
            transaction.commit();
            transaction = manager.beginTransaction();
            frameFragment = (FrameFragment) Fragment.instantiate(getActivity(), FrameFragment.class.getName(), null);
            transaction.add(R.id.editor_rotate_src_fragment_frame, frameFragment, FrameFragment.class.getName());
            transaction.commit();
            // commit only schedules a transaction, so the new fragments' views do not exist yet;
            // the frame and sticker sync is handed to the frame fragment as a callback instead of
            // running here.
            frameFragment.setReadyCallback(new Runnable() {

                @Override
                public final void run() {
                    // Order matters: the frame gets its base matrix and refits before the stickers
                    // copy the source's image matrix, which updateFrame may change through
                    // applyMatrix.
                    frameFragment.setBaseMatrix(getImageMatrix());
                    frameFragment.invalidatePreview();
                    updateFrame();
                    sourceFragment.getDisplayRect();
                    updateStickers();
                    refreshStickerView();
                }
            });
            if (view != null) {
                Button button = (Button) view.findViewById(R.id.editor_rotate_btn_clock_wise);
                Button button1 = (Button) view.findViewById(R.id.editor_rotate_btn_counter_clock_wise);
                Button button2 = (Button) view.findViewById(R.id.editor_rotate_btn_sym_diplay_up_down);
                Button button3 = (Button) view.findViewById(R.id.editor_rotate_btn_sym_diplay_left_right);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view1) {
                        // Each button reports its own short click name before acting.
                        DataManager.getInstance().sendClick("rom.cw");
                        rotateClockwise();
                    }
                });
                button1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view1) {
                        DataManager.getInstance().sendClick("rom.ccw");
                        rotateCounterClockwise();
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view1) {
                        DataManager.getInstance().sendClick("rom.vrev");
                        flipVertical();
                    }
                });
                button3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view1) {
                        DataManager.getInstance().sendClick("rom.hrev");
                        flipHorizontal();
                    }
                });
            }
        }
    }

    /**
     * Does nothing until onViewCreated has created the source fragment. The source turns first,
     * then updateFrame refits it into any frame, and only then do the stickers copy the resulting
     * matrix, so they follow the final placement.
     */
    public final void rotateClockwise() {
        if (sourceFragment != null) {
            sourceFragment.getDisplayRect();
            sourceFragment.rotateClockwise();
            updateFrame();
            new RotateClockwise90();
            updateStickers();
            refreshStickerView();
            // The save button is only updated when getActivity() is an ImageEditorActivity.
            if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                ((ImageEditorActivity) getActivity()).updateSaveButton();
            }
        }
    }

    /**
     * Same sequence as rotateClockwise, with a counter-clockwise turn of the source.
     */
    public final void rotateCounterClockwise() {
        if (sourceFragment != null) {
            sourceFragment.getDisplayRect();
            sourceFragment.rotateCounterClockwise();
            updateFrame();
            new RotateCounterClockwise90();
            updateStickers();
            refreshStickerView();
            if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                ((ImageEditorActivity) getActivity()).updateSaveButton();
            }
        }
    }

    /**
     * Same sequence as rotateClockwise, with a vertical flip of the source.
     */
    public final void flipVertical() {
        if (sourceFragment != null) {
            sourceFragment.getDisplayRect();
            sourceFragment.flipVertical();
            updateFrame();
            new FlipVertical();
            updateStickers();
            refreshStickerView();
            if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                ((ImageEditorActivity) getActivity()).updateSaveButton();
            }
        }
    }

    /**
     * Same sequence as rotateClockwise, with a horizontal flip of the source.
     */
    public final void flipHorizontal() {
        if (sourceFragment != null) {
            sourceFragment.getDisplayRect();
            sourceFragment.flipHorizontal();
            updateFrame();
            new FlipHorizontal();
            updateStickers();
            refreshStickerView();
            if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                ((ImageEditorActivity) getActivity()).updateSaveButton();
            }
        }
    }

    /**
     * Acts only inside an ImageEditorActivity; a null EditorState or sticker list leaves the
     * stickers unchanged.
     */
    final void updateStickers() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof ImageEditorActivity) {
            EditorState editorstate = EditorState.getInstance();
            Object obj = null;
            if (editorstate != null) {
                obj = editorstate.stickers;
            }
            if (obj != null) {
                StampInfo stampinfo;
                // The for-update clause runs after each body fetches the next sticker, so each
                // StampInfo gets its own snapshot of the source's current image matrix; an empty
                // list changes nothing.
                for (Iterator iterator = ((ArrayList) (obj)).iterator(); iterator.hasNext();
                     stampinfo.matrix = new MatrixSnapshot(sourceFragment.getImageMatrix())) {
                    stampinfo = (StampInfo) iterator.next();
                }

            }
        }
    }

    /**
     * Acts only when a frame with a nonzero id is chosen and the frame fragment exists; otherwise
     * the source keeps the matrix the last transform gave it.
     */
    final void updateFrame() {
        Logger.log(TAG, "update frame rotate");
        EditorState editorState;
        FrameInfo frameInfo;
        editorState = EditorState.getInstance();
        if (editorState != null) {
            frameInfo = editorState.frameInfo;
        } else {
            frameInfo = null;
        }
        if (frameInfo != null && frameInfo.getFrameId() != 0 && frameFragment != null) {
            Matrix matrix = new Matrix();
            RectF rectF = new RectF(0, 0, sourceFragment.getView().getWidth(),
                    sourceFragment.getView().getHeight());
            // The frame shape's bounds are fitted into the source view's rectangle with CENTER
            // scaling, which keeps their aspect ratio. That matrix is stored on frameInfo and then
            // moves the bounds into view coordinates.
            RectF rectF1 = FrameBitmaps.loadFrameBounds(((ImageEditorActivity) getActivity()).getController(),
                    frameInfo.getShape());
            RectF rectF2 = sourceFragment.getMappedCropRect();
            matrix.setRectToRect(rectF1, rectF, Matrix.ScaleToFit.CENTER);
            if (rectF2 != null && rectF1 != null) {
                frameInfo.setMatrix(matrix);
                matrix.mapRect(rectF1);
                Matrix matrix1 = new Matrix(getImageMatrix());
                if (!rectF2.isEmpty() && !rectF1.isEmpty()) {
                    // The smaller ratio makes the crop rectangle fit inside the frame opening;
                    // e.g. a 400x300 opening and a 200x200 crop give min(2, 1.5) = 1.5.
                    float scale = Math.min(rectF1.width() / rectF2.width(),
                            rectF1.height() / rectF2.height());
                    // Scaling happens about the view center: shift the center to the origin,
                    // scale, then shift it back.
                    matrix1.postTranslate(-rectF.centerX(), -rectF.centerY());
                    matrix1.postScale(scale, scale);
                    matrix1.postTranslate(rectF.centerX(), rectF.centerY());
                    // The one matrix becomes the frame's inverse matrix, the frame fragment's base
                    // and the source's image matrix. The frame opening becomes the source's crop
                    // area and bounds.
                    frameInfo.setInverseMatrix(matrix1);
                    frameFragment.setBaseMatrix(matrix1);
                    sourceFragment.applyMatrix(matrix1);
                    sourceFragment.setCropArea(rectF1);
                    sourceFragment.setBackgroundColor(-15066592);
                    sourceFragment.setCropBounds(rectF1);
                }
            }
        }

    }

    /**
     * Passes the current image matrix and the source's mapped crop rectangle to the sticker
     * fragment before its refresh, so the overlay lines up with the image after a transform.
     */
    final void refreshStickerView() {
        if (stickerFragment != null && sourceFragment != null) {
            stickerFragment.setMatrix(getImageMatrix());
            stickerFragment.setCropRect(sourceFragment.getMappedCropRect());
            stickerFragment.refresh();
        }
    }

    /**
     * A bitmap set before onViewCreated creates the source fragment is ignored. refitImage runs
     * before updateFrame, so the frame fit is computed after the new bitmap has been fitted.
     */
    @Override
    public final void setBitmap(Bitmap bitmap) {
        if (sourceFragment != null) {
            Logger.log(TAG, "setSrcBitmap rotate");
            sourceFragment.setBitmap(bitmap);
            sourceFragment.refitImage();
            updateFrame();
            refreshStickerView();
        }
    }

    /**
     * Set in onViewCreated and passed to removeParts when the view is destroyed.
     */
    StickerFragment stickerFragment;
    FrameFragment frameFragment;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the sticker and frame fragments added in onViewCreated to the inherited
        // removeParts.
        removeParts(stickerFragment, frameFragment);
    }
}
