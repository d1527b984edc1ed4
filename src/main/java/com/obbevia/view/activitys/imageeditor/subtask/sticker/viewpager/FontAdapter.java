/*
 * Supplies list rows for an array of font file names. Each row shows the name without its .ttf
 * suffix and, when the file under /system/fonts/ can be loaded, draws the label in that typeface.
 * Rows reuse a cached holder. The fragment passed in supplies the gap used as top padding on the
 * first row and bottom padding on the last row.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;

final class FontAdapter extends BaseAdapter {
	private String[] fontNames;

	final FontListFragment fragment;

	public FontAdapter(FontListFragment fragment, String[] fontNames) {
		this.fragment = fragment;
		this.fontNames = fontNames;
	}

	@Override
	public final int getCount() {
		return fontNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FontViewHolder holder;

		// A new row gets a holder stored as its tag, so a recycled row finds its label without
		// another lookup, and the fragment's click listener can read the file name back from it.
		if(convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_font_item_layout, null);

			holder = new FontViewHolder(this);

			holder.label = (TextView) view.findViewById(R.id.font_item_text);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FontViewHolder) view.getTag();
		}

		String fontFileName = fontNames[position];
		// Stored on the holder so the click listener can tell which font the tapped row shows.
		holder.fontFileName = fontFileName;

		holder.label.setText(fontFileName.replace(".ttf", ""));

		try {
			Typeface typeface = Typeface.createFromFile("/system/fonts/" + fontFileName);
			holder.label.setTypeface(typeface);
		}
		catch(Exception e) {
			//typefaceを生成できない場合（壊れていた場合など）は適用処理を行わない。
			Logger.d(FontListFragment.TAG, "typeface can not be made! : fontFileName = " + fontFileName);
		}

		// Middle rows are reset to zero because a recycled view may still carry the first or last
		// row's padding; with a single name, position 0 takes only the top branch.
		if (position == 0) {
			view.setPadding(0, fragment.itemGap, 0, 0);
		} else if (position == (fontNames.length - 1)) {
			view.setPadding(0, 0, 0, fragment.itemGap);
		} else {
			view.setPadding(0, 0, 0, 0);
		}

		return view;
	}
}
