package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * A page of the layout editor that shows the chosen pictures and saves them as one image. The
 * page reads the pictures from its activity's "image_list" extra when its view is made, so a
 * change to the list is shown by making the view again.
 */
public abstract class DiscardableFragment extends Fragment {

	/**
	 * Writes the page's image to path as a JPEG; false when nothing was written.
	 */
	public abstract boolean save(String path);

	/**
	 * Whether the page may be left; a page that may not blocks the tab change.
	 */
	public boolean isDiscardable() {
		return true;
	}

	/**
	 * Called when another page takes over.
	 */
	public void discard() {
	}

	/**
	 * Whether the page can show the activity's list as it now stands.
	 */
	public boolean isReady() {
		return isAdded();
	}

	/**
	 * Frees what the page holds for drawing before the image is saved or the activity ends.
	 */
	public void release() {
	}

	/**
	 * Hands the list back after a failed save.
	 */
	public void setPictures(List<PictureInfoVO> pictures) {
		onPicturesAdded(pictures);
	}

	/**
	 * The picture at index was added (index past the old end) or replaced: the page is made again.
	 */
	public void updatePicture(int index, List<PictureInfoVO> pictures) {
		onPicturesChanged(index, pictures);
		getFragmentManager().beginTransaction().detach(this).attach(this).commit();
	}

	public void onPicturesAdded(List<PictureInfoVO> pictures) {
	}

	public void onPicturesChanged(int position, List<PictureInfoVO> pictures) {
	}
}
