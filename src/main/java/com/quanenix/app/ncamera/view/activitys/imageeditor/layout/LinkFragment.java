/*
 * Reads the picture list afresh from the activity's intent on each use. The screen shows each
 * picture decoded 240 pixels wide in a scrolling column; saving decodes each again 720 wide, draws
 * them top to bottom on one ARGB_8888 bitmap and writes a JPEG.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.LayoutScrollView;
import com.quanenix.app.ncamera.view.activitys.imageeditor.frame.BorderedImageView;

import java.util.ArrayList;

/**
 * The vertical link page: the chosen pictures one under the other at one width, saved as one tall
 * image. It is ready only while that image fits in half of the available memory.
 */
public class LinkFragment extends DiscardableFragment {
	private static final int LINK_WIDTH = 720;
	private static final int PREVIEW_WIDTH = 240;

	private ArrayList<PictureInfoVO> pictures() {
		// A missing extra counts as an empty list, so the page shows nothing and save returns
		// false.
		ArrayList<PictureInfoVO> list = getActivity().getIntent().getParcelableArrayListExtra("image_list");
		return list == null ? new ArrayList<PictureInfoVO>() : list;
	}

	/**
	 * Sums each picture's height at the given width; pictures 540 and 960 high at that width give
	 * 1500.
	 */
	private int linkedHeight(int width) {
		int height = 0;
		for (PictureInfoVO picture : pictures()) {
			height += picture.getHeightForWidth(width);
		}
		return height;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutScrollView scroll = new LayoutScrollView(getActivity(), null);
		LinearLayout column = new LinearLayout(getActivity());
		column.setOrientation(LinearLayout.VERTICAL);
		for (PictureInfoVO picture : pictures()) {
			BorderedImageView view = new BorderedImageView(getActivity());
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageBitmap(picture.decodeBitmap(getActivity(), PREVIEW_WIDTH));
			column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		scroll.addView(column);
		return scroll;
	}

	@Override
	public boolean isReady() {
		// ARGB_8888 takes four bytes a pixel: 720 by 1500 needs 4,320,000 bytes, at most half the
		// available memory. The long cast keeps the product from overflowing int.
		return isAdded() && (long) LINK_WIDTH * linkedHeight(LINK_WIDTH) * 4 <= ImageUtils.getAvailableMemory(getActivity()) / 2;
	}

	@Override
	public boolean save(String path) {
		int height = linkedHeight(LINK_WIDTH);
		// Stops before allocating when there is nothing to draw or the bitmap would not fit.
		if (height <= 0 || !isReady()) {
			return false;
		}
		Bitmap output = Bitmap.createBitmap(LINK_WIDTH, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int top = 0;
		for (PictureInfoVO picture : pictures()) {
			Bitmap bitmap = picture.decodeBitmap(getActivity(), LINK_WIDTH);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, top, null);
				bitmap.recycle();
			}
			// The offset grows even when decoding failed, leaving a blank band so later pictures
			// keep their places.
			top += picture.getHeightForWidth(LINK_WIDTH);
		}
		boolean saved = ImageUtils.saveJpegToFile(path, output);
		output.recycle();
		return saved;
	}
}
