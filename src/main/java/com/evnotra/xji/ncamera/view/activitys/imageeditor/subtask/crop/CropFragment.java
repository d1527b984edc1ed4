/*
 * Lets the user choose a crop rectangle over an image and apply it. A SourceFragment shows the
 * image, and a StickerFragment is added after it into the same container. A CutFrameView draws the
 * rectangle and receives the touches: a press picks one of nine handles in selectHandle, and each
 * later event goes to dragCrop. dragCrop changes cropRect in view coordinates and passes it to
 * applyCropRect, which clips it, rolls back sizes that are too small and redraws it. setRatioMode
 * switches between free and fixed-ratio dragging, and commitCrop hands the rectangle to the source
 * fragment, then maps stickers and any frame onto the new image matrix. The first resetCrop waits
 * for both the frame view's first pre-draw and a loaded bitmap.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.obbevia.view.activitys.imageeditor.EditorFragment;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.SourceFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameBitmaps;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.MatrixSnapshot;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;

import java.util.ArrayList;

public class CropFragment extends EditorFragment {
    /**
     * Width divided by height, used only while ratioLocked is set: a locked corner drag moves the
     * vertical edge by dx / aspectRatio. It is set by setRatioMode.
     */
    private float aspectRatio;
    /**
     * Index of the handle picked in selectHandle, from 0 to 8. dragCrop switches on it to decide
     * which edges move.
     */
    int activeHandle;
    /**
     * The crop rectangle, in the same view coordinates as touch events and
     * sourceFragment.getDisplayRect(). It is replaced by resetCrop, by setRatioMode for fixed
     * ratios, and by commitCrop. It is mutated in place while dragging.
     */
    RectF cropRect;
    /**
     * Position of the previous touch event. Free-mode drags and locked whole-rect moves take their
     * deltas from it. applyCropRect updates it even when it rolls a change back, so a rejected
     * step is not applied again on the next event.
     */
    float lastTouchX;
    float lastTouchY;
    StickerFragment stickerFragment;
    /**
     * Filled from the default display in onViewCreated. Its density scales the handle pick radius.
     */
    DisplayMetrics metrics;
    // 100 free, 200 1:1, 300 3:4, 400 4:3, 500 locked to the current ratio
    int ratioMode = 100;
    /**
     * True for every ratio mode except 100. It selects the locked branch in dragCrop.
     */
    boolean ratioLocked = false;
    /**
     * Set once by the frame view's first pre-draw. The first resetCrop waits for this and for
     * bitmapLoaded, and whichever flag is set second triggers it.
     */
    boolean ready = false;
    boolean bitmapLoaded = false;
    /**
     * Created in onViewCreated. setBitmap uses it to post the reset onto this thread's queue.
     */
    Handler handler;

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    CutFrameView frameView;

    Button btnCrop;

    ViewGroup ratioDetail;

    ImageView btnRatio;

    ImageButton btnFree;

    ImageButton btnOneByOne;

    ImageButton btnThreeByFour;

    ImageButton btnFourByThree;

    ImageButton btnLock;
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View fragmentView = inflater.inflate(R.layout.layout_crop_fragment, null);
        return fragmentView;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getActivity() == null || view == null) {
            return;
        }
        handler = new Handler();

        // trs is begun here but committed only after the stale fragments are removed in their own
        // transactions, so a recreated view does not stack a second source or sticker fragment
        // under the same tags.
        FragmentManager fmgr = getFragmentManager();
        FragmentTransaction trs = fmgr.beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("crop_src_fragment");
        if (fragment != null) {
            FragmentTransaction removeTrs = getFragmentManager().beginTransaction();
            removeTrs.remove(fragment);
            removeTrs.commit();
        }
        fragment = getFragmentManager().findFragmentByTag("crop_sticker_fragment");
        if (fragment != null) {
            FragmentTransaction removeTrs = getFragmentManager().beginTransaction();
            removeTrs.remove(fragment);
            removeTrs.commit();
        }

        // The source fragment is configured before it is added, so its fit and full-image settings
        // are in place when it attaches.
        sourceFragment = (SourceFragment) Fragment.instantiate(getActivity(), SourceFragment.class.getName(), null);
        sourceFragment.setScreenFitForce(true);
        sourceFragment.showFullImage();

        frameView = (CutFrameView) view.findViewById(R.id.editor_crop_frame);
        // The listener removes itself on its first call, so the ready flag and the possible reset
        // happen once, after the frame view has been laid out and its size is known.
        frameView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                frameView.getViewTreeObserver().removeOnPreDrawListener(this);
                ready = true;
                if (bitmapLoaded) {
                    resetCrop();
                }
                return true;
            }
        });

        frameView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press chooses the handle. Every other action except release, including
                // moves and cancels, is treated as a drag. Returning true keeps the rest of the
                // gesture coming to this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectHandle(event);
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    dragCrop(event);
                }
                return true;
            }
        });

        // Both fragments go into the same container, with the sticker fragment added second.
        trs.add(R.id.editor_crop_src_fragment_frame, sourceFragment, "crop_src_fragment");
        trs.commit();

        trs = fmgr.beginTransaction();
        stickerFragment = (StickerFragment) Fragment.instantiate(getActivity(), StickerFragment.class.getName(), null);
        trs.add(R.id.editor_crop_src_fragment_frame, stickerFragment, "crop_sticker_fragment");
        trs.commit();
        // Every callback is empty, so sticker taps and transforms have no effect on the crop
        // state.
        stickerFragment.setCallback(new StickerFragment.Callback() {
            public void cb_click(int x, int y) {
            }

            public void cb_state_changed(boolean canDelete, StampInfo stampInfo) {

            }

            public void cb_finish_transform(int state, StampInfo stampInfo) {
            }

            public void cb_invalid_canvas_touch() {
            }
        });


        btnCrop = (Button) view.findViewById(R.id.editor_crop_btn_crop);

        Button btnRev = (Button) view.findViewById(R.id.editor_crop_btn_rev);

        btnFree = (ImageButton) view.findViewById(R.id.editor_crop_btn_free);

        btnOneByOne = (ImageButton) view.findViewById(R.id.editor_crop_btn_one_by_one);

        btnThreeByFour = (ImageButton) view.findViewById(R.id.editor_crop_btn_three_by_four);

        btnFourByThree = (ImageButton) view.findViewById(R.id.editor_crop_btn_four_by_three);

        btnLock = (ImageButton) view.findViewById(R.id.editor_crop_btn_lock);


        btnRatio = (ImageView) view.findViewById(R.id.editor_crop_btn_ratio);

        ratioDetail = (ViewGroup) view.findViewById(R.id.editor_crop_ratio_detail);

        btnRatio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the ratio panel. updateRatioButtons always collapses it again after a
                // ratio is picked.
                boolean selected = !btnRatio.isSelected();
                btnRatio.setSelected(selected);
                ratioDetail.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        });

        btnCrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitCrop();
            }
        });

        btnRev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetCrop();
            }
        });

        btnFree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each ratio button sets the mode first, so that updateRatioButtons highlights the
                // new mode and picks the matching icon for the ratio toggle.
                setRatioMode(100);
                updateRatioButtons();
            }
        });

        btnOneByOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRatioMode(200);
                updateRatioButtons();
            }
        });

        btnThreeByFour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRatioMode(300);
                updateRatioButtons();
            }
        });

        btnFourByThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRatioMode(400);
                updateRatioButtons();
            }
        });

        btnLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRatioMode(500);
                updateRatioButtons();
            }
        });

        // The crop button stays disabled until resetCrop or a rectangle change enables it.
        setCropButtonEnabled(false);

        updateRatioButtons();

        if (getActivity() != null) {
            final LinearLayout topBar = (LinearLayout) getActivity().findViewById(R.id.editor_top_bar);
            if (topBar != null) {
                topBar.postDelayed(new Runnable() {
                    public void run() {
                    	topBar.requestLayout();
                    }
                }, 100L);
            }
        }

        metrics = new DisplayMetrics();
        if (getActivity() != null) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // Without an activity the metrics stay at their default values, and selectHandle would
            // use that density.
            wm.getDefaultDisplay().getMetrics(metrics);
        }
    }

    final void updateRatioButtons() {
        // Clears all five buttons before selecting the one matching ratioMode. An unknown mode
        // leaves none selected and keeps the default icon, which is also the icon for free mode.
        btnFree.setSelected(false);
        btnOneByOne.setSelected(false);
        btnThreeByFour.setSelected(false);
        btnFourByThree.setSelected(false);
        btnLock.setSelected(false);
        int resId = R.drawable.btn_ratio_01;
        switch (ratioMode) {
            case 100:
                btnFree.setSelected(true);
                break;
            case 200:
                btnOneByOne.setSelected(true);
                resId = R.drawable.btn_ratio_04;
                break;
            case 300:
                btnThreeByFour.setSelected(true);
                resId = R.drawable.btn_ratio_03;
                break;
            case 400:
                btnFourByThree.setSelected(true);
                resId = R.drawable.btn_ratio_02;
                break;
            case 500:
                btnLock.setSelected(true);
                resId = R.drawable.btn_ratio_05;
                break;
        }
        btnRatio.setImageResource( resId );
        btnRatio.setSelected(false);
        ratioDetail.setVisibility(View.GONE);
    }

    /**
     * The only place the crop button's enabled state is changed.
     */
    private void setCropButtonEnabled(boolean bEnable) {
        if (bEnable) {
            btnCrop.setEnabled(true);
        } else {
            btnCrop.setEnabled(false);
        }
    }

    /**
     * Measures cropRect in the image's own space by mapping it through the inverse of the image
     * matrix; a null matrix leaves the identity, so view pixels are measured instead. If either
     * side is under 100 it disables the crop button. It never enables the button.
     */
    private void validateCropSize() {
        if (cropRect != null) {
            RectF rect = new RectF();
            Matrix matrix = new Matrix();
            Matrix imgmatrix = getImageMatrix();
            if (imgmatrix != null) {
                imgmatrix.invert(matrix);
            }
            matrix.mapRect(rect, cropRect);
            if (rect.width() < 100 || rect.height() < 100) {
                setCropButtonEnabled(false);
            }
        }
    }
    
    public final void selectHandle(MotionEvent event) {
        float tx = event.getX();
        float ty = event.getY();

        // handles 0..8 run row by row from the top left; 4 is the centre (move)
        activeHandle = 4;
        PointF[] ps = new PointF[9];
        ps[0] = new PointF(cropRect.left, cropRect.top);
        ps[1] = new PointF(cropRect.centerX(), cropRect.top);
        ps[2] = new PointF(cropRect.right, cropRect.top);
        ps[3] = new PointF(cropRect.left, cropRect.centerY());
        ps[4] = new PointF(cropRect.centerX(), cropRect.centerY());
        ps[5] = new PointF(cropRect.right, cropRect.centerY());
        ps[6] = new PointF(cropRect.left, cropRect.bottom);
        ps[7] = new PointF(cropRect.centerX(), cropRect.bottom);
        ps[8] = new PointF(cropRect.right, cropRect.bottom);

        PointF tp = new PointF(tx, ty);
        // The pick radius is 30 dp. At density 3 that is 90 px, so a press 40 px from the top-left
        // corner picks handle 0 unless another handle point is closer. On a small rectangle the
        // nearest point wins, which can be the centre.
        float minDis = 30 * metrics.density;
        for (int i = 0; i < ps.length; i++) {
            PointF p = ps[i];
            float d = (float) Math.sqrt((tp.x - p.x) * (tp.x - p.x) + (tp.y - p.y) * (tp.y - p.y));
            if (d < minDis) {
                minDis = d;
                activeHandle = i;
            }
        }

        if (minDis >= 30 * metrics.density) {
            activeHandle = 4;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();
    }

    public final void dragCrop(MotionEvent event) {
        // roundOut grows the display rect outward to whole pixels. Events outside it are dropped,
        // and lastTouch is not updated, so the delta after the finger comes back spans the whole
        // excursion.
        Rect bounds = new Rect();
        sourceFragment.getDisplayRect().roundOut(bounds);
        RectF rf = new RectF( bounds );
        if (!rf.contains(event.getX(), event.getY())) {
            return;
        }
        if (!ratioLocked) {
            // Snapshot used by applyCropRect to roll the change back if the rectangle gets too
            // small.
            RectF cropRect0 = new RectF(cropRect);

            float dx = event.getX() - lastTouchX;
            float dy = event.getY() - lastTouchY;

            RectF fullRect = sourceFragment.getDisplayRect();

            // only a move of the whole rect is kept inside the image
            float offsetX = dx;
            if ((cropRect.left + dx < fullRect.left) || (cropRect.right + dx > fullRect.right)) {
                offsetX = 0;
            }
            float offsetY = dy;
            if ((cropRect.top + dy < fullRect.top) || (cropRect.bottom + dy > fullRect.bottom)) {
                offsetY = 0;
            }
            switch (activeHandle) {
                case 0:
                    cropRect.left += dx;
                    cropRect.top += dy;
                    break;
                case 1:
                    cropRect.top += dy;
                    break;
                case 2:
                    cropRect.right += dx;
                    cropRect.top += dy;
                    break;
                case 3:
                    cropRect.left += dx;
                    break;
                case 4:
                    cropRect.offset(offsetX, offsetY);
                    break;
                case 5:
                    cropRect.right += dx;
                    break;
                case 6:
                    cropRect.left += dx;
                    cropRect.bottom += dy;
                    break;
                case 7:
                    cropRect.bottom += dy;
                    break;
                case 8:
                    cropRect.right += dx;
                    cropRect.bottom += dy;
                    break;
            }
            applyCropRect(cropRect0, fullRect, event);
            validateCropSize();
        } else {
            Logger.log("tailt", "" + event.getX() + "//" + event.getY());
            RectF cropRect0 = new RectF(cropRect);
            RectF fullRect = sourceFragment.getDisplayRect();

            float dx;
            float dy;

            // Only the four corners resize while the ratio is locked. The edge midpoints and the
            // centre fall through to the default branch, which moves the whole rectangle.
            switch (activeHandle) {
                case 8: {
                    // dx is the distance from the corner to the finger, not a delta since the last
                    // event, and the finger's y is ignored. With right 500, a finger at 520 and
                    // ratio 4/3, dx is 20 and dy is 15, so both edges grow.
                    dx = event.getX() - cropRect.right;
                    dy = (dx / aspectRatio);

                    if (cropRect.right + dx > fullRect.right) {
                        dx = 0;
                    }
                    if (cropRect.bottom + dy > fullRect.bottom) {
                        dy = 0;
                    }

                    // If either edge would cross the image bounds, its step is zeroed, and then
                    // neither edge moves. This keeps the ratio exact.
                    if ((dx != 0) && (dy != 0)) {
                        cropRect.right += dx;
                        cropRect.bottom += dy;
                    }
                    break;
                }
                case 6: {
                    dx = event.getX() - cropRect.left;
                    dy = (dx / aspectRatio);

                    if (cropRect.left + dx < fullRect.left) {
                        dx = 0;
                    }
                    if (cropRect.bottom - dy > fullRect.bottom) {
                        dy = 0;
                    }

                    if ((dx != 0) && (dy != 0)) {
                        cropRect.left += dx;
                        // On the bottom-left corner, moving left (negative dx) must lower the
                        // bottom edge, so dy is subtracted.
                        cropRect.bottom += -dy;
                    }
                    break;
                }
                case 2: {
                    dx = event.getX() - cropRect.right;
                    dy = (dx / aspectRatio);

                    if (cropRect.right + dx > fullRect.right) {
                        dx = 0;
                    }
                    if (cropRect.top - dy < fullRect.top) {
                        dy = 0;
                    }

                    if ((dx != 0) && (dy != 0)) {
                        cropRect.right += dx;
                        // On the top-right corner, moving right must raise the top edge, so dy is
                        // subtracted.
                        cropRect.top += -dy;
                    }
                    break;
                }
                case 0: {
                    dx = event.getX() - cropRect.left;
                    dy = (dx / aspectRatio);

                    if (cropRect.left + dx < fullRect.left) {
                        dx = 0;
                    }
                    if (cropRect.top + dy < fullRect.top) {
                        dy = 0;
                    }

                    if ((dx != 0) && (dy != 0)) {
                        cropRect.left += dx;
                        // The top-left corner moves left and top by the same sign, so dragging it
                        // right shrinks the rectangle from both sides.
                        cropRect.top += dy;
                    }
                    break;
                }
                default: {
                    // Same whole-rect move as free mode: each axis whose step would leave the
                    // image is zeroed on its own.
                    dx = event.getX() - lastTouchX;
                    dy = event.getY() - lastTouchY;

                    if ((cropRect.left + dx < fullRect.left) || (cropRect.right + dx > fullRect.right)) {
                        dx = 0;
                    }
                    if ((cropRect.top + dy < fullRect.top) || (cropRect.bottom + dy > fullRect.bottom)) {
                        dy = 0;
                    }

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    cropRect.offset(dx, dy);
                    break;
                }
            }
            applyCropRect(cropRect0, fullRect, event);
            validateCropSize();
        }
    }

    private void applyCropRect(RectF cropRect0, RectF fullRect, MotionEvent event) {
        // Clips the rectangle to the image. RectF leaves it unchanged if the two do not intersect.
        cropRect.setIntersect(cropRect, fullRect);

        lastTouchX = event.getX();
        lastTouchY = event.getY();

        RectF r = new RectF();
        Matrix matrix = new Matrix();
        Matrix imgmatrix = getImageMatrix();
        if (imgmatrix != null) {
            imgmatrix.invert(matrix);
        }
        matrix.mapRect(r, cropRect);

        // a rect below the minimum size may not shrink any further
        if ((cropRect.width() < 100) || (r.width() < 100)) {
            if (cropRect.width() < cropRect0.width()) {
                cropRect.set(cropRect0);
                return;
            }
        }
        if ((cropRect.height() < 100) || (r.height() < 100)) {
            if (cropRect.height() < cropRect0.height()) {
                cropRect.set(cropRect0);
                return;
            }
        }

        // Mutual containment means cropRect equals the crop already applied. The button is
        // disabled then and enabled for any other rectangle, though validateCropSize may disable
        // it again afterwards.
        setCropButtonEnabled(cropRect.contains(this.sourceFragment.getMappedCropRect()) && sourceFragment.getMappedCropRect().contains(cropRect) ? false : true);
        frameView.setCropRect(cropRect);
        frameView.invalidate();
    }

    /**
     * Modes 200, 300 and 400 rebuild the rectangle for their fixed ratio. Mode 500 keeps the
     * current rectangle and locks its present ratio, so cropRect must be set first. Mode 100 only
     * unlocks. An unknown mode leaves ratioLocked unchanged.
     */
    public final void setRatioMode(int ratioMode) {
        this.ratioMode = ratioMode;
        boolean bInit = false;
        switch (ratioMode) {
            case 100:
                ratioLocked = false;
                break;
            case 200:
                ratioLocked = true;
                aspectRatio = 1;
                bInit = true;
                break;
            case 300:
                ratioLocked = true;
                aspectRatio = (float) 3 / (float) 4;
                bInit = true;
                break;
            case 400:
                ratioLocked = true;
                aspectRatio = (float) 4 / (float) 3;
                bInit = true;
                break;
            case 500:
                ratioLocked = true;
                aspectRatio = cropRect.width() / cropRect.height();
                break;
        }

        if (bInit) {
            RectF rf = sourceFragment.getDisplayRect();
            // The rectangle is anchored at the display rect's top-left and fills the side that
            // limits it. For a 1080x810 display and 1:1, 1.333 > 1 gives 810x810. For 3:4 it gives
            // 607.5x810. For 4:3, equal ratios take the else branch and give 1080x810.
            if (rf.width() / rf.height() > aspectRatio) {
                cropRect = new RectF(rf.left, rf.top, rf.left + rf.height() * aspectRatio, rf.bottom);
            } else {
                cropRect = new RectF(rf.left, rf.top,
                        rf.right, rf.top + rf.width() / aspectRatio);
            }
        }

        setCropButtonEnabled(cropRect.contains(sourceFragment.getMappedCropRect())
                && sourceFragment.getMappedCropRect().contains(cropRect) ? false : true);
        frameView.setCropRect(cropRect);
        frameView.invalidate();
        validateCropSize();
    }

    public final void commitCrop() {
        if (sourceFragment != null) {
            // After the crop is applied, the frame view's bounds become the new display rect, and
            // cropRect becomes a copy of the mapped crop rect, so later drags do not change the
            // source fragment's own rectangle.
            sourceFragment.addCropOperation(cropRect);
            frameView.setBoundsRect(sourceFragment.getDisplayRect());
            frameView.setCropRect(sourceFragment.getMappedCropRect());
            frameView.invalidate();
            cropRect = new RectF(sourceFragment.getMappedCropRect());

            // stickers
            transformStickers();

            updateStickerFragment();

            EditorState appState = EditorState.getInstance();
            if (appState != null) {
                FrameInfo frameInfo = appState.frameInfo;
                // A frame id of 0 means there is no frame to refit.
                if (frameInfo != null && frameInfo.getFrameId() != 0) {
                    Matrix matrix = new Matrix();
                    RectF rf = new RectF(sourceFragment.getView().getLeft(), sourceFragment.getView().getTop(), sourceFragment.getView().getRight(), sourceFragment.getView().getBottom());
                    RectF rf0 = FrameBitmaps.loadFrameBounds(((ImageEditorActivity) getActivity()).getController(), frameInfo.getShape());
                    // Fits the frame's bounds into the source view's rectangle in its parent's
                    // coordinates, centred and keeping the frame's aspect.
                    matrix.setRectToRect(rf0, rf, Matrix.ScaleToFit.CENTER);
                    frameInfo.setMatrix(matrix);

                    matrix.mapRect(rf0);
                    Matrix mat = new Matrix(getImageMatrix());
                    RectF rf1 = sourceFragment.getMappedCropRect();
                    // s shrinks the image so the applied crop fits inside the frame, and is used
                    // only when it is below 1. For a frame of 800x600 and a crop of 1000x500, s is
                    // min(0.8, 1.2) = 0.8, so the image matrix is scaled by 0.8 about the crop
                    // centre.
                    float s = Math.min(rf0.width() / rf1.width(), rf0.height() / rf1.height());
                    if (s < 1) {
                        mat.postScale(s, s, rf1.centerX(), rf1.centerY());
                    }
                    frameInfo.setInverseMatrix( mat );
                }
            }

            // Disabled until the next change, because cropRect now equals the applied crop.
            setCropButtonEnabled(false);

            if (getActivity() !=null && getActivity() instanceof ImageEditorActivity) {
                ImageEditorActivity edit = (ImageEditorActivity) getActivity();
                edit.updateSaveButton();
            }
        }
    }

    /**
     * Each sticker's centre was stored under the image matrix in its snapshot. Inverting that
     * matrix and then applying the current one moves the centre to where the same image point is
     * now on screen.
     */
    private void transformStickers() {
        if (getActivity() != null && getActivity() instanceof ImageEditorActivity) {
            EditorState appState = EditorState.getInstance();
            ArrayList<StampInfo> stickers = appState.stickers;
            if (stickers != null) {
                for (StampInfo stampInfo : stickers) {
                    Matrix fromSnap = stampInfo.matrix.toMatrix();

                    // maps from the snapshot's image space into the current one
                    Matrix matrix = new Matrix();
                    fromSnap.invert(matrix);
                    matrix.postConcat(this.sourceFragment.getImageMatrix());

                    float[] pts = {stampInfo.x, stampInfo.y};
                    float[] xfrmPts = new float[2];
                    matrix.mapPoints(xfrmPts, pts);

                    Matrix stampMatrix = new Matrix();
                    // Rebuilds the sticker's placement from its size, rotation and only the sign
                    // of its scale, so flips are kept and the magnitude comes from the image
                    // change alone.
                    stampMatrix.postTranslate(stampInfo.x - stampInfo.item.width / 2, stampInfo.y - stampInfo.item.height / 2);
                    stampMatrix.postRotate(stampInfo.rotation, stampInfo.x, stampInfo.y);
                    stampMatrix.postScale(Math.signum(stampInfo.scaleX), Math.signum(stampInfo.scaleY), stampInfo.x, stampInfo.y);

                    stampMatrix.postConcat(matrix);

                    // scale factors of the combined transform
                    float[] arr = new float[9];
                    stampMatrix.getValues(arr);
                    float a = arr[0];
                    float b = arr[1];
                    float d = arr[3];
                    float e = arr[4];
                    float sx = (float)Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
                    float sy = (float)Math.sqrt(Math.pow(d, 2) + Math.pow(e, 2));

                    stampInfo.scaleX *= sx;
                    stampInfo.scaleY *= sy;

                    // Adding 0.5 before the int cast rounds non-negative coordinates to the
                    // nearest pixel.
                    stampInfo.x = (int)(xfrmPts[0] + 0.5);
                    stampInfo.y = (int)(xfrmPts[1] + 0.5);

                    // The snapshot now matches the current image matrix, so the next commit maps
                    // from this state and not again from the old one.
                    stampInfo.matrix = new MatrixSnapshot(sourceFragment.getImageMatrix());
                }
            }
        }
    }

    final void updateStickerFragment() {
        if (stickerFragment != null) {
            stickerFragment.setMatrix(getImageMatrix());
            // The sticker layer is clipped to the displayed image area.
            stickerFragment.setCropRect(sourceFragment.getDisplayRect());
            stickerFragment.refresh();
        }
    }

    public final void resetCrop() {
        if (sourceFragment != null) {
            // Shows the whole image again. The bounds and the crop rectangle both become its full
            // display rect, and the crop button is enabled.
            sourceFragment.showFullImage();
            frameView.setBoundsRect(sourceFragment.getDisplayRect());
            frameView.setCropRect(sourceFragment.getDisplayRect());
            frameView.invalidate();
            cropRect = new RectF(sourceFragment.getDisplayRect());

            // stickers
            updateStickerFragment();

            setCropButtonEnabled(true);
        }
    }

    /**
     * The reset is posted rather than run directly, and only happens once the frame view has
     * passed its first pre-draw. Before that, the reset is left to the frame view's first pre-draw.
     */
    @Override
    public final void setBitmap(final Bitmap bitmap) {
        if (sourceFragment != null) {
            this.sourceFragment.setBitmap(bitmap);
            // If the first pre-draw has not happened yet, this flag lets the pre-draw listener do
            // the reset instead.
            bitmapLoaded = true;
            handler.post(new Runnable() {
                public void run() {
                    if (ready) {
                        resetCrop();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sticker fragment is passed to removeParts after the base view teardown.
        removeParts(stickerFragment);
    }
}
