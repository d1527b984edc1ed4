package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.os.Handler;
import android.view.animation.Animation;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.Stamp;

/**
 * 삭제 애니메이션이 끝나면 스탬프를 제거한다.
 */
final class StampAnimationListener implements Animation.AnimationListener {

	final StickerManager manager;
	Stamp stamp;
	boolean keepEmpty;
	boolean batch;

	/**
	 * Instantiates a new delete animation listener.
	 * 
	 * @param manager
	 *            the StickerManager instance
	 * @param stamp
	 *            the StampItem to delete
	 * @param keepEmpty
	 *            whether to finish the deletion even when no stamp is left
	 * @param batch
	 *            whether this event is part of an batch (as in ClearAll)
	 */
	public StampAnimationListener(
			final StickerManager manager,
			final Stamp stamp, 
			final boolean keepEmpty, 
			final boolean batch
	) {
		this.manager = manager;
		this.stamp = stamp;
		this.keepEmpty = keepEmpty;
		this.batch = batch;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
		// NOP
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// The deletion is posted to run later instead of running inside the callback, so the stamp
		// is not detached within its own animation end callback. The Handler uses the looper of
		// the calling thread.
		new Handler().post(new DeleteAnimationEndTask(this));
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
		// NOP
	}
}
