package com.obbevia.view.activitys.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class EditorFragment extends Fragment {
    /**
     * Source Fragment, It contains Original Bitmap
     */
    public SourceFragment sourceFragment;

    /**
     * It set Bitmap for display
     * @param bitmap Bitmap to display
     */
	public void setBitmap(final Bitmap bitmap) {
		// implemented by sub-class
	}

    /**
     * Get Crop Rectangle
     * @return Crop Rectangle
     */
	public RectF getCropRect() {
		// Both getters return null until sourceFragment is assigned, so callers must check the
		// result before mapping with it.
		if(sourceFragment != null)
			return sourceFragment.getCropRect();
		else
			return null;
	}

    /**
     * Get Image Transform Matrix
     * @return Transform Matrix
     */
	public Matrix getImageMatrix() {
		if(sourceFragment != null)
			return sourceFragment.getImageMatrix();
		else
			return null;
	}

    /**
     * Clear image preview
     */
	protected void clearPreview() {
        // The drawable is detached at once, but the bitmap reference is dropped only in a task
        // posted to the view's queue, which runs later.
        if(sourceFragment != null && sourceFragment.imageView != null) {
            sourceFragment.imageView.setImageDrawable(null);
            sourceFragment.imageView.post(new Runnable() {
                @Override
                public void run() {
                    if(sourceFragment.bitmap != null) {
                        sourceFragment.bitmap = null;
                    }
                }
            });
        }
    }

	/** Called when the pager makes this tab the current one. */
	public void onSelected() {
	}

	public void release() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearPreview();
		removeParts(sourceFragment);
	}

	/**
	 * The layers a tab puts into its own view belong to the activity's FragmentManager; when the
	 * tab itself is removed they go too, or a restored activity would find no view to put them in.
	 */
	protected final void removeParts(Fragment... parts) {
		if (isRemoving()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			for (Fragment part : parts) {
				if (part != null && part.isAdded()) {
					transaction.remove(part);
				}
			}
			transaction.commitAllowingStateLoss();
		}
	}
}
