package com.obbevia.view.activitys.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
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

	StickerFragment stickerFragment;
	FrameFragment frameFragment;

    /* Bitmap for Preview */
	Bitmap bitmap;

	@Override
	public final View a(final LayoutInflater _inflater, final ViewGroup container) {
        View view = _inflater.inflate(R.layout.layout_preview_fragment, null);
		return view;
	}

	@Override
	public final void a(final View view, final Bundle savedState) {
		super.a(view, savedState);

		if(m() == null || view == null)
			return;

		android.support.v4.app.h manager = o();

		// The three tags used below are checked first. Any fragment already found under one of
		// them is handled in its own transaction before the new fragments are created.
		Fragment fdf = o().a("preview_src_fragment");
		if(fdf != null) {
			m tran = o().a();
			tran.a(fdf);
			tran.b();
		}
		fdf = o().a("preview_sticker_fragment");
		if(fdf != null) {
			m tran = o().a();
			tran.a(fdf);
			tran.b();
		}
		fdf = o().a("preview_frame_fragment");
		if(fdf != null) {
			m tran = o().a();
			tran.a(fdf);
			tran.b();
		}

		// Load Source Fragment
        m tran = manager.a();
		{
            // Source, sticker and frame fragments all go into the same container, in this order,
            // each in its own transaction. Assigning sourceFragment here makes the EditorFragment
            // getters stop returning null.
            sourceFragment = (SourceFragment) Fragment.a(m(),
                    SourceFragment.class.getName(), null);
			sourceFragment.s();
			tran.b(R.id.editor_preview_src_fragment_frame, sourceFragment, "preview_src_fragment");
			tran.b();
			sourceFragment.setScreenFitForce(true);
			// The cast fails unless m() returns an ImageEditorActivity.
			bitmap = (((ImageEditorActivity)m())).editBitmap;
		}
		{
			tran = manager.a();
			stickerFragment = (StickerFragment)Fragment.a(m(), StickerFragment.class.getName(), null);
			stickerFragment.s();
			tran.a(R.id.editor_preview_src_fragment_frame, stickerFragment, "preview_sticker_fragment");
			tran.b();
		}

		{
			tran = manager.a();
			frameFragment = (FrameFragment)Fragment.a(m(), FrameFragment.class.getName(), null);
			frameFragment.s();
			tran.a(R.id.editor_preview_src_fragment_frame, frameFragment, "preview_frame_fragment");
			tran.b();
			// Every frame change runs updatePreview again so the image is refitted to the new
			// frame.
			frameFragment.setUpdateCallback(new Runnable() {
				@Override
				public void run() {
					updatePreview();
				}
			});
		}
		manager.b();
	}

    /*
     * Set Bitmap for Preview, attached sub-fragments(Source, Frame, Sticker)
     * @param bitmap - bitmap for preview
    **/
	@Override
	public final void setBitmap(final Bitmap bitmap) {
		// The bitmap is kept even before sourceFragment exists, so updatePreview can use it later.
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
		// Nothing is refitted until the source fragment, the frame fragment and the bitmap all
		// exist.
		if(sourceFragment == null || bitmap == null || frameFragment == null)
			return;
		sourceFragment.setBitmap(bitmap);
		sourceFragment.refitImage();
        frameFragment.setMatrix(getImageMatrix());
        frameFragment.refresh();
		Logger.log(TAG, "update frame preview");
		
		EditorState state = EditorState.getInstance();
        FrameInfo frameInfo = state != null ? state.frameInfo : null;
		
		// A frame id of 0 skips the frame fitting below.
		if(frameInfo != null && frameInfo.getFrameId() != 0 && frameFragment != null) {
			Matrix frameMatrix = new Matrix();
			RectF srcRect;
			RectF dstRect;
			srcRect = new RectF(0,0,sourceFragment.v().getWidth(),sourceFragment.v().getHeight());
			dstRect = FrameBitmaps.getFrameRect(((ImageEditorActivity)m()).getFrameSource(), frameInfo.getShape());
            // Maps the frame rect into the view, centred. E.g. a 100x50 frame in a 400x400 view is
            // scaled by 4 to 400x200, with its top at 100.
            frameMatrix.setRectToRect(dstRect, srcRect, Matrix.ScaleToFit.CENTER);
            frameInfo.setMatrix(frameMatrix);
            frameMatrix.mapRect(dstRect);

            Matrix imageMatrix = new Matrix(getImageMatrix());
            // 화면에 매핑된 크롭 영역
            // crop area mapped to the view
            RectF sourceRect = sourceFragment.getMappedCropRect();

            // The smaller ratio keeps the whole crop inside the frame. E.g. a 200x100 crop in a
            // 400x400 frame gives min(2, 4) = 2.
            float scaleDst = Math.min(dstRect.width()/sourceRect.width(), dstRect.height()/sourceRect.height());

            // 뷰 중심을 기준으로 프레임 영역에 맞게 스케일
            // scale around the view center to fit the frame area
            
			imageMatrix.postTranslate(-srcRect.centerX(), -srcRect.centerY());
            imageMatrix.postScale(scaleDst, scaleDst);
			imageMatrix.postTranslate(srcRect.centerX(), srcRect.centerY());

            // The same scaled matrix goes to frameInfo, the frame fragment and the source, which
            // keeps all three layers aligned.
            frameInfo.setInverseMatrix(imageMatrix);
            frameFragment.setMatrix(imageMatrix);
            sourceFragment.applyMatrix(imageMatrix);
            // The mapped frame rect becomes the source's viewport for later fits.
            sourceFragment.setCropArea(dstRect);

            sourceFragment.setBackgroundColor(0xFF1A1A20);
			sourceFragment.setCropBounds(dstRect);
		}

        // The sticker layer gets the final image matrix and the view-mapped crop, taken after any
        // frame fitting.
        if(stickerFragment != null && sourceFragment != null) {
            stickerFragment.setMatrix(getImageMatrix());
            stickerFragment.setCropRect(sourceFragment.getMappedCropRect());
            stickerFragment.refresh();
        }
	}
}
