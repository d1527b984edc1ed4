/*
 * A FrameLayout that inflates the deco layout as its only child, keeps a handle on its menu bar,
 * and can cut off touch delivery to everything inside it. setMenuVisible shows or hides the bar,
 * setTouchEnabled controls dispatchTouchEvent, and setStickerManager stores a manager that classes
 * in this package can read.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.Action;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.StickerManager;

public class DecoView extends FrameLayout implements Action {
	private LinearLayout menuBar;
	private Context context;
	StickerManager stickerManager;
	private boolean touchEnabled = true;

	public DecoView(Context context) {
		this(context, null);
	}

	public DecoView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		Logger.debug("StampView", "seq view rotate initView");
		// With a null root, the layout root's layout_ attributes are not applied; addView then
		// gives it FrameLayout's default params.
		View layout_deco_view = inflate(this.context, R.layout.layout_deco_view, null);

		menuBar = (LinearLayout) layout_deco_view.findViewById(R.id.menubar_layout);
		addView(layout_deco_view);
		perform();
	}

	public final void setMenuVisible(boolean flag) {
		if (flag) {
			menuBar.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the bar keeps its layout space and the rest of the
			// layout does not shift.
			menuBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void perform() {
		AnimationUtils.loadAnimation(context, R.anim.bottom_to_top_in);
	}

	/**
	 * While touch is off, the stickers ignore every touch (another editor screen is open).
	 */
	public final void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When disabled, the short-circuit skips super, so no child sees the event and it is
		// reported as unhandled.
		return touchEnabled && super.dispatchTouchEvent(event);
	}

	public final void setStickerManager(StickerManager stickerManager) {
		this.stickerManager = stickerManager;
	}
}
