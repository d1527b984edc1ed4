/*
 * Per-row cache of the label view and the font file name it shows.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.widget.TextView;

final class FontViewHolder {
	public TextView label;
	public String fontFileName;

	final FontAdapter owner;

	FontViewHolder(FontAdapter owner) {
		this.owner = owner;
	}
}
