/*
 * Draws one bitmap in a CropableImageView through a matrix built in two stages. Rotations, flips
 * and crops are recorded as MatrixTransform objects in a list and replayed in order into
 * baseMatrix, which also yields cropRect, the bitmap region to show. fitToView then scales and
 * centres that region, or the whole bitmap when showCropArea is off, into a viewport; this gives
 * imageMatrix, the on-screen crop rectangle and the clip bounds. The viewport is cropArea when
 * set, otherwise the view's size, so layout waits for the first pre-draw pass. Redraws go through
 * a Handler message, so repeated requests collapse into one.
 */
package com.obbevia.view.activitys.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.FlipHorizontal;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.FlipVertical;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.MatrixTransform;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RectFitTransform;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RotateClockwise90;
import com.quanenix.app.ncamera.view.activitys.imageeditor.transform.RotateCounterClockwise90;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.view.CropableImageView;

import java.util.ArrayList;

public class SourceFragment extends EditorFragment {

    /*** LogTag for Log Message */
	public static final String TAG = SourceFragment.class.getSimpleName();

	private static final String EXTRA_SRC_FILE_URI= "extra_src_file_uri";
	private static final String EXTRA_SHOW_CROP_AREA = "extra_show_crop_area";
	private static final String EXTRA_SCREEN_FIT_FORCE = "extra_screen_fit_force";
	private static final String EXTRA_SCREEN_FIT_SCROLLABLE = "extra_screen_fit_scrollable";
	/**
	 * Handles message 1 by invalidating the image view. It is created in onViewCreated, so
	 * scheduleInvalidate and onDestroyView need the view to exist already.
	 */
	Handler handler;
	Bitmap bitmap;
	CropableImageView imageView;
	Uri sourceUri;
	/**
	 * bitmapLoaded becomes true on the first pre-draw, when the view has a size, and hasBitmap
	 * becomes true once setBitmap gets a usable bitmap. The image is laid out only when both are
	 * true.
	 */
	boolean bitmapLoaded = false;
	boolean hasBitmap = false;
	/**
	 * sourceRect holds the bitmap's bounds, and cropRect holds the bitmap region shown when
	 * showCropArea is set. displayRect and mappedCropRect hold the results of the last fit, in
	 * view coordinates.
	 */
	RectF sourceRect = new RectF();
	RectF displayRect = new RectF();
	RectF cropRect = new RectF();
	RectF mappedCropRect = new RectF();

	boolean showCropArea = true;

	/**
	 * Static, so every SourceFragment instance shares the recorded transforms and they outlive
	 * this fragment's view. Each replay in applyOperations walks the whole list.
	 */
	static ArrayList<MatrixTransform> operations;
	/**
	 * Viewport for fitting; when it is null or empty, the view's own width and height are used
	 * instead.
	 */
	RectF cropArea;

	Matrix imageMatrix;
	
	/**
	 * screenFitForce lets the fit scale above 1. screenFitScrollable picks the larger of the two
	 * axis scales, so the image covers the viewport and may overflow it.
	 */
	boolean screenFitForce = false; // 화면에 꽉 차게
	boolean screenFitScrollable = false; // 화면을 Scroll
	/**
	 * Product of the replayed transforms, before any fit to the viewport.
	 */
	Matrix baseMatrix = new Matrix();
	int state = 0;

	@Override
	public final View onCreateView(final LayoutInflater _inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = _inflater.inflate(R.layout.source_fragment, null);
		return view;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedState) {
        super.onViewCreated(view, savedState);
        handler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                switch(message.what) {
                    case 1:
                        if (imageView != null) {
                            imageView.invalidate();
                        }
                        break;
                }
            }
        };

        imageView = (CropableImageView)view.findViewById(R.id.editor_source_imageview);
        imageMatrix = new Matrix();
        imageMatrix.reset();

        baseMatrix.reset();

        if(imageView != null) {
            imageView.setImageMatrix(imageMatrix);
            scheduleInvalidate();
        }

        // Only the flags and the URI are restored; the bitmap has to be supplied again through
        // setBitmap.
        if(savedState != null) {
            sourceUri = savedState.getParcelable(EXTRA_SRC_FILE_URI);
            showCropArea = savedState.getBoolean(EXTRA_SHOW_CROP_AREA, true);
            screenFitForce = savedState.getBoolean(EXTRA_SCREEN_FIT_FORCE, false);
            screenFitScrollable = savedState.getBoolean(EXTRA_SCREEN_FIT_SCROLLABLE, false);
        }

        // Layout waits for the first pre-draw, when the view's width and height are known.
        imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        // Only the first instance creates the list; later instances keep the transforms already in
        // it.
        if(operations == null){
            operations = new ArrayList<MatrixTransform>();
        }
	}

    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Logger.log(TAG, "image src display predraw : " + SourceFragment.this.toString());
            // The listener removes itself at once, so the layout below runs on the first draw
            // only.
            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
            try{
                bitmapLoaded = true;
                if(hasBitmap) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    drawable.mutate();
                    if(cropArea != null && !cropArea.isEmpty()) {
                        applyOperations(cropArea);
                    } else if(imageView != null) {
                        applyOperations(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
                    }
                    if(imageView != null) {
                        imageView.setImageDrawable(drawable);
                        imageView.setImageMatrix(imageMatrix);
                    }
                    scheduleInvalidate();
                }
            } catch(Exception e) {
                // On failure, any invalidate still queued is dropped.
                if(handler != null)
                    handler.removeMessages(1);
            }
            // Returning false cancels this draw pass; the invalidate queued above draws again with
            // the new matrix and drawable.
            return false;
        }
    };

    /**
     * Rebuilds baseMatrix from the identity by replaying every recorded transform in order, then
     * fits the result into viewportRect. Nothing happens while sourceRect is empty, that is,
     * before a bitmap is set.
     */
    final void applyOperations(final RectF viewportRect) {
        if(sourceRect == null || sourceRect.isEmpty()) {
            return;
        }
        baseMatrix.reset();
        for(MatrixTransform it: operations) {
            // A crop transform is applied to a fresh copy of the bitmap bounds and its result is
            // kept as cropRect, so the last crop in the list decides cropRect. Every other
            // transform is applied with the bitmap bounds.
            if(it instanceof RectFitTransform) {
                if(sourceRect != null && !sourceRect.isEmpty()) {
                    cropRect = new RectF(sourceRect);
                    it.apply(baseMatrix, cropRect);
                }
                continue;
            }
            it.apply(baseMatrix, sourceRect);
        }
        fitToView(viewportRect);
    }

    /**
     * Turns baseMatrix into imageMatrix: it scales the shown region (cropRect or the whole bitmap)
     * to the viewport and centres it on any axis where it is smaller. It then updates displayRect,
     * mappedCropRect and the view's matrix and clip. imageView must not be null.
     */
    private void fitToView(final RectF viewportRect) {
        if(viewportRect == null || viewportRect.isEmpty())
            return;
        imageMatrix = new Matrix(baseMatrix);
        RectF dstRect = new RectF();
        if(showCropArea) {
            imageMatrix.mapRect(dstRect, cropRect);
        } else {
            imageMatrix.mapRect(dstRect, sourceRect); // 전체 이미지를 필요하다면 보여주는 경우
        }
        Logger.log(TAG, "dstRect : " + dstRect.left+", " + dstRect.top + ", " + dstRect.right + ", " + dstRect.bottom);

        // This local shadows the field and refers to imageMatrix itself, so the steps below change
        // imageMatrix and leave the baseMatrix field unchanged.
        Matrix baseMatrix = imageMatrix;
        if(baseMatrix != null) {
            float baseWidth = dstRect.width();
            float baseHeight = dstRect.height();

            float scale;
            // 가로와 세로 스케일비율을 구하고, 스크롤 가능하면 더 큰 값, 아니면 더 작은 값을 선택.
            float scaleWidth = viewportRect.width() / baseWidth;
            float scaleHeight = viewportRect.height() / baseHeight;
            // Example: a 1000x500 region in a 500x500 viewport gives axis scales 0.5 and 1.0. The
            // non-scrollable fit takes 0.5, giving 500x250; the scrollable fit takes 1.0, giving
            // 1000x500, wider than the viewport.
            scale = screenFitScrollable
                ? (scaleWidth > scaleHeight ? scaleWidth : scaleHeight)
                : (scaleWidth < scaleHeight ? scaleWidth : scaleHeight);

            // Without screenFitForce, a region smaller than the viewport keeps its current size
            // and is not enlarged.
            if(!screenFitForce && scale > 1) {
                scale = 1;
            }
            Logger.log(TAG, "scale : " + scale);

            // 스케일 결정
            float resultWidth, resultHeight;
            resultWidth = baseWidth * scale;
            resultHeight = baseHeight * scale;
            // 이미지를 뷰포트 중앙에 배치
            baseMatrix.postTranslate(-dstRect.left, -dstRect.top);
            // After the region's top-left corner moves to the origin and the region is scaled,
            // spare space is split evenly. In the 500x250 case above, the image moves down by 125,
            // and then everything is offset by the viewport's top-left corner.
            baseMatrix.postScale(scale, scale);

            if(resultWidth < viewportRect.width()) {
                baseMatrix.postTranslate((viewportRect.width() - resultWidth) / 2,0);
            }
            if(resultHeight < viewportRect.height()) {
                baseMatrix.postTranslate(0, (viewportRect.height() - resultHeight)/2);
            }
            baseMatrix.postTranslate(viewportRect.left, viewportRect.top);
        }

        displayRect = new RectF();
        if(showCropArea) {
            imageMatrix.mapRect(displayRect, cropRect);
        } else {
            imageMatrix.mapRect(displayRect, sourceRect);
        }

        Logger.log(TAG, "cropRect : " + cropRect.left+", " + cropRect.top + ", " + cropRect.right + ", " + cropRect.bottom);
        Logger.log(TAG, "displayRect : " + displayRect.left+", " + displayRect.top + ", " + displayRect.right + ", " + displayRect.bottom);
        // mappedCropRect is the crop in view coordinates whether or not the crop is shown;
        // PreviewFragment reads it for the frame and sticker layers.
        mappedCropRect = new RectF();
        imageMatrix.mapRect(mappedCropRect, cropRect);

        imageView.setImageMatrix(imageMatrix);
        // Clipping to displayRect hides every part of the bitmap outside the shown region.
        imageView.setClipBounds(displayRect);
        scheduleInvalidate();
    }

    /**
     * A null or recycled bitmap clears the view. Otherwise both rectangles are reset to the
     * bitmap's bounds. Layout runs here only if the first pre-draw has already passed; before
     * that, the pre-draw listener does it.
     */
    @Override
    public final void setBitmap(final Bitmap Bitmap) {
        if(Bitmap != null && !Bitmap.isRecycled()) {
        hasBitmap = true;
        this.bitmap = Bitmap;
        if(this.bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }

        sourceRect = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        cropRect = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        if (bitmapLoaded) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), this.bitmap);
            drawable.mutate();
            if (cropArea != null && !cropArea.isEmpty()) {
                applyOperations(cropArea);
            } else if(imageView != null) {
                applyOperations(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
            }
            if(imageView != null) {
                imageView.setImageDrawable(drawable);
                imageView.setImageMatrix(imageMatrix);
            }
            scheduleInvalidate();
        }
        } else {
            imageView.setImageDrawable(null);
        }
    }

	/**
	 * Each rotate or flip is added to the list so that later replays keep it. It is also applied
	 * to the current baseMatrix, so the refit below needs no full replay.
	 */
	public final void rotateClockwise() {
		MatrixTransform mt = new RotateClockwise90();
        operations.add(mt);

        mt.apply(baseMatrix, sourceRect);
		if(cropArea != null && !cropArea.isEmpty()) {
			fitToView(cropArea);
		} else if (imageView != null) {
            fitToView(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
        }
	}

	public final void rotateCounterClockwise() {
		MatrixTransform mt = new RotateCounterClockwise90();
		operations.add(mt);
        mt.apply(baseMatrix, sourceRect);
		if(cropArea != null && !cropArea.isEmpty()) {
			fitToView(cropArea);
		} else if (imageView != null) {
            fitToView(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
        }
	}
	public final void flipVertical() {
		MatrixTransform mt = new FlipVertical();
		operations.add(mt);
        mt.apply(baseMatrix, sourceRect);
		if(cropArea != null && !cropArea.isEmpty()) {
			fitToView(cropArea);
		} else if (imageView != null) {
            fitToView(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
        }
	}
	public final void flipHorizontal() {
		MatrixTransform mt = new FlipHorizontal();
		operations.add(mt);
        mt.apply(baseMatrix, sourceRect);
		if(cropArea != null && !cropArea.isEmpty()) {
			fitToView(cropArea);
		} else if (imageView != null) {
            fitToView(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
        }
	}

	/**
	 * mappedRect is in view coordinates, and the inverse of imageMatrix maps it back to bitmap
	 * coordinates before it is recorded as a crop. A null or empty rectangle, or a matrix that
	 * cannot be inverted, leaves everything unchanged.
	 */
	public final void addCropOperation(final RectF mappedRect) {
		// imageMatrix 의 역행렬로 화면상의 영역을 원본 좌표로 되돌려
		// RectFit 변환으로 추가한다.
		if(mappedRect == null || mappedRect.isEmpty())
			return;
		// This local shadows the cropRect field, which is updated below through this.cropRect.
		RectF cropRect = new RectF();
        Matrix inverseMatrix = new Matrix();
        {
            if(!imageMatrix.invert(inverseMatrix)) {
                return;
            }
			inverseMatrix.mapRect(cropRect, mappedRect);

            float[] srcVec = new float[4]; srcVec[0] = cropRect.left; srcVec[1]=cropRect.top; srcVec[2]=cropRect.right; srcVec[3]=cropRect.bottom;
            float[] dstVec = new float[4]; dstVec[0] = sourceRect.left; dstVec[1]=sourceRect.top; dstVec[2]=sourceRect.right; dstVec[3]=sourceRect.bottom;
            // The transform is recorded with the bitmap bounds as the first vector and the crop as
            // the second, and crop display is switched on.
            MatrixTransform mt = new RectFitTransform(dstVec, srcVec);
			operations.add(mt);
            showCropArea = true;

            if(sourceRect != null && !sourceRect.isEmpty()) {
                this.cropRect = new RectF(sourceRect);
                mt.apply(baseMatrix, this.cropRect);
            }

            if (cropArea != null && !cropArea.isEmpty()) {
                fitToView(cropArea);
            } else if(imageView != null) {
                fitToView(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
            }
        }
	}

	/**
	 * Turns off crop display and replays all transforms, so the fit uses the whole bitmap; the
	 * crop transforms stay in the list.
	 */
	public final void showFullImage() {
		showCropArea = false;
		if (cropArea != null && !cropArea.isEmpty()) {
			applyOperations(cropArea);
		} else if(imageView != null) {
            applyOperations(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
        }
	}

	/**
	 * These getters return the field objects themselves, not copies. The fit methods replace most
	 * of these objects with new ones, so a held reference keeps the values of the fit it came
	 * from. The exceptions are mappedCropRect and displayRect, which applyMatrix writes into in
	 * place.
	 */
	public final RectF getMappedCropRect() {
		return mappedCropRect;
	}

	@Override
	public final RectF getCropRect() {
		return cropRect;
	}

	public final RectF getDisplayRect() {
		return displayRect;	
	}
	
	@Override
	public final Matrix getImageMatrix() {
		return imageMatrix;
	}

	public final RectF getSourceRect() {
		return sourceRect;
	}

	/** The bitmap shown, or null before one is set. */
	public final Bitmap getImage() {
		return bitmap;
	}

	/** The view the image is drawn in. */
	public final View getContentView() {
		return imageView;
	}

	/**
	 * Replays everything into the current viewport; PreviewFragment calls it before it reads the
	 * image matrix.
	 */
	public final void refitImage() {
		if (cropArea != null && !cropArea.isEmpty()) {
			applyOperations(cropArea);
		} else if(imageView != null) {
            applyOperations(new RectF(0,0,imageView.getWidth(), imageView.getHeight()));
        }
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle arg = outState;
        if(arg == null) {
            arg = new Bundle();
        }
        // Only the URI and the three flags are saved: the transform list is static and the bitmap
        // is not stored.
        arg.putParcelable(EXTRA_SRC_FILE_URI, sourceUri);
        arg.putBoolean(EXTRA_SHOW_CROP_AREA, showCropArea);
        arg.putBoolean(EXTRA_SCREEN_FIT_FORCE, screenFitForce);
        arg.putBoolean(EXTRA_SCREEN_FIT_SCROLLABLE, screenFitScrollable);
	}

	public final void setScreenFitForce(final boolean b) {
		screenFitForce = b;
	}
	public final void setScreenFitScrollable(final boolean b) {
		screenFitScrollable = b;
	}

	public final boolean isScreenFitForce() {
		return screenFitForce;
	}

	public final boolean isScreenFitScrollable() {
		return screenFitScrollable;
	}
	
	/**
	 * Replaces imageMatrix with a copy of matrix without touching baseMatrix, so the next fit or
	 * replay recomputes the matrix from baseMatrix. The clip follows showCropArea as in fitToView,
	 * but the values go into the existing rectangles. imageView must not be null.
	 */
	public final void applyMatrix(final Matrix matrix) {
		if(matrix != null) {
            imageMatrix = new Matrix(matrix);
            imageMatrix.mapRect(mappedCropRect, cropRect);

			imageView.setImageMatrix(imageMatrix);
            if(showCropArea) {
                imageView.setClipBounds(mappedCropRect);
            } else {
                imageMatrix.mapRect(displayRect, sourceRect);
                imageView.setClipBounds(displayRect);
            }

            imageView.invalidate();
        }
	}

    final void scheduleInvalidate() {
        // Removing any pending message first means several calls made before the looper runs
        // produce one invalidate.
        handler.removeMessages(1);
        handler.sendMessage(Message.obtain(handler, 1, null));
    }

    /**
     * Stores the viewport used by this fit and by every later fit or replay; null or empty falls
     * back to the view's size.
     */
    public final void setCropArea(final RectF bounds) {
        cropArea = bounds;
        if(cropArea != null && !cropArea.isEmpty()) {
            fitToView(cropArea);
        } else if(imageView != null) {
            fitToView(new RectF(0,0, imageView.getWidth(), imageView.getHeight()));
        }
    }

    @Override
    public final void onDestroyView() {
        if(imageView != null) {
            // The listener is still registered if no pre-draw has happened yet.
            imageView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }

        handler.removeMessages(1);
        super.onDestroyView();
    }

    public final void setBackgroundColor(final int c) {
        // A colour of 0 removes the background drawable instead of setting a transparent colour.
        if(c==0) {
            imageView.setBackgroundDrawable(null);
        } else {
            imageView.setBackgroundColor(c);
        }
    }

    public final void setCropBounds(final RectF cropBounds) {
        imageView.setCropBounds(cropBounds);
    }
}
