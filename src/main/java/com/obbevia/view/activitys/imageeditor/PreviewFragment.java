/*
 * Shows the edited image as three stacked child fragments in one container: a SourceFragment that
 * draws the bitmap, then a StickerFragment and a FrameFragment added above it. onViewCreated
 * creates the three fragments and takes the bitmap from the hosting ImageEditorActivity.
 * updatePreview runs when the frame layer reports ready or when a new bitmap is set. It refits the
 * source image and passes the resulting image matrix and on-screen crop rectangle to the frame and
 * sticker layers. When EditorState holds a chosen frame, the image is first shrunk into the
 * frame's bounds.
 */
package com.obbevia.view.activitys.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameBitmaps;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment;

/**
 * Preview Fragment
 */
public class PreviewFragment extends EditorFragment {

    /*** LogTag for PreviewFragment */
	public static final String TAG = PreviewFragment.class.getSimpleName();

	/**
	 * Layers drawn over the source image in the same container. They are null until onViewCreated
	 * runs, and updatePreview does nothing while frameFragment is null.
	 */
	StickerFragment stickerFragment;
	FrameFragment frameFragment;

    /* Bitmap for Preview */
	Bitmap bitmap;

	@Override
	public final View onCreateView(final LayoutInflater _inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = _inflater.inflate(R.layout.layout_preview_fragment, null);
		return view;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedState) {
		super.onViewCreated(view, savedState);

		if(getActivity() == null || view == null)
			return;

		FragmentManager manager = getFragmentManager();

		// Layers already in the activity's FragmentManager under these tags, for example after the
		// activity is recreated, are removed first so that each tag belongs to one fresh layer.
		Fragment fdf = getFragmentManager().findFragmentByTag("preview_src_fragment");
		if(fdf != null) {
			FragmentTransaction tran = getFragmentManager().beginTransaction();
			tran.remove(fdf);
			tran.commit();
		}
		fdf = getFragmentManager().findFragmentByTag("preview_sticker_fragment");
		if(fdf != null) {
			FragmentTransaction tran = getFragmentManager().beginTransaction();
			tran.remove(fdf);
			tran.commit();
		}
		fdf = getFragmentManager().findFragmentByTag("preview_frame_fragment");
		if(fdf != null) {
			FragmentTransaction tran = getFragmentManager().beginTransaction();
			tran.remove(fdf);
			tran.commit();
		}

		// Load Source Fragment
        FragmentTransaction tran = manager.beginTransaction();
		{
            // replace puts the source first in the container, and the sticker and frame layers are
            // added after it, so they are drawn on top of it in that order.
            sourceFragment = (SourceFragment) Fragment.instantiate(getActivity(),
                    SourceFragment.class.getName(), null);
			sourceFragment.setRetainInstance(false);
			tran.replace(R.id.editor_preview_src_fragment_frame, sourceFragment, "preview_src_fragment");
			tran.commit();
			// Forcing screen fit lets fitToView scale the image above 1:1, so a small image fills
			// the preview instead of staying at its own size.
			sourceFragment.setScreenFitForce(true);
			// The cast fails unless getActivity() returns an ImageEditorActivity.
			bitmap = (((ImageEditorActivity)getActivity())).editBitmap;
		}
		{
			tran = manager.beginTransaction();
			stickerFragment = (StickerFragment)Fragment.instantiate(getActivity(), StickerFragment.class.getName(), null);
			stickerFragment.setRetainInstance(false);
			tran.add(R.id.editor_preview_src_fragment_frame, stickerFragment, "preview_sticker_fragment");
			tran.commit();
		}

		{
			tran = manager.beginTransaction();
			frameFragment = (FrameFragment)Fragment.instantiate(getActivity(), FrameFragment.class.getName(), null);
			frameFragment.setRetainInstance(false);
			tran.add(R.id.editor_preview_src_fragment_frame, frameFragment, "preview_frame_fragment");
			tran.commit();
			// The preview needs the frame layer, so the first updatePreview is driven by the frame
			// layer's ready callback.
			frameFragment.setReadyCallback(new Runnable() {
				@Override
				public void run() {
					updatePreview();
				}
			});
		}
	}

    /*
     * Set Bitmap for Preview, attached sub-fragments(Source, Frame, Sticker)
     * @param bitmap - bitmap for preview
    **/
	@Override
	public final void setBitmap(final Bitmap bitmap) {
		// The bitmap is kept even before the source layer exists, so a later updatePreview can
		// still use it.
		this.bitmap = bitmap;
		if(sourceFragment != null) {
            sourceFragment.setBitmap(bitmap);
			updatePreview();
		}
	}

	/**
	 * update Preview
	 */
	final void updatePreview() {
		if(sourceFragment == null || bitmap == null || frameFragment == null)
			return;
		sourceFragment.setBitmap(bitmap);
		sourceFragment.refitImage();
        frameFragment.setBaseMatrix(getImageMatrix());
        frameFragment.invalidatePreview();
		Logger.log(TAG, "update frame preview");
		
		EditorState state = EditorState.getInstance();
        FrameInfo frameInfo = state != null ? state.frameInfo : null;
		
		// A frame id of 0 means no frame, so the image keeps the fit that refitImage produced.
		if(frameInfo != null && frameInfo.getFrameId() != 0 && frameFragment != null) {
			Matrix frameMatrix = new Matrix();
			RectF srcRect;
			RectF dstRect;
			srcRect = new RectF(0,0,sourceFragment.getView().getWidth(),sourceFragment.getView().getHeight());
			dstRect = FrameBitmaps.loadFrameBounds(((ImageEditorActivity)getActivity()).getController(), frameInfo.getShape());
            // The frame bounds are the source and the view bounds the destination, so the frame is
            // scaled uniformly and centred in the view, and mapRect turns dstRect into that
            // on-screen area. Example: 100x100 frame bounds in a 400x600 view give scale 4 and a
            // dstRect from 0,100 to 400,500.
            frameMatrix.setRectToRect(dstRect, srcRect, Matrix.ScaleToFit.CENTER);
            frameInfo.setMatrix(frameMatrix);
            frameMatrix.mapRect(dstRect);

            Matrix imageMatrix = new Matrix(getImageMatrix());
            // 화면에 매핑된 크롭 영역
            // crop area mapped to the view
            RectF sourceRect = sourceFragment.getMappedCropRect();

            // Uniform scale that fits the on-screen crop inside the frame area. Example: an
            // 800x600 crop and a 400x400 frame give min(0.5, 0.667) = 0.5, so the crop becomes
            // 400x300.
            float scaleDst = Math.min(dstRect.width()/sourceRect.width(), dstRect.height()/sourceRect.height());

            // 뷰 중심을 기준으로 프레임 영역에 맞게 스케일
            // scale around the view center to fit the frame area
            
			imageMatrix.postTranslate(-srcRect.centerX(), -srcRect.centerY());
            imageMatrix.postScale(scaleDst, scaleDst);
			imageMatrix.postTranslate(srcRect.centerX(), srcRect.centerY());

            // The scaled matrix is stored on the frame info and given to the frame layer and the
            // source view. setCropArea then records dstRect as the viewport for this fit and for
            // every later refit of the source.
            frameInfo.setInverseMatrix(imageMatrix);
            frameFragment.setBaseMatrix(imageMatrix);
            sourceFragment.applyMatrix(imageMatrix);
            sourceFragment.setCropArea(dstRect);

            sourceFragment.setBackgroundColor(0xFF1A1A20);
			sourceFragment.setCropBounds(dstRect);
		}

        // This runs with or without a frame, so the sticker layer always follows the image matrix
        // and crop rectangle last set on the source.
        if(stickerFragment != null && sourceFragment != null) {
            stickerFragment.setMatrix(getImageMatrix());
            stickerFragment.setCropRect(sourceFragment.getMappedCropRect());
            stickerFragment.refresh();
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// super removes the source layer, and the sticker and frame layers are removed here. Both
		// happen only while this fragment itself is being removed.
		removeParts(stickerFragment, frameFragment);
	}
}
