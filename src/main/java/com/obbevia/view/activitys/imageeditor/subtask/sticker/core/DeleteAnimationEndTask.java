/*
 * Runs once a stamp's delete animation has ended: it deletes that stamp using the flags kept in
 * the listener, then clears the delete button's pressed look.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

final class DeleteAnimationEndTask implements Runnable {

	final StampAnimationListener listener;

	DeleteAnimationEndTask(final StampAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		final StampAnimationListener list = this.listener;
		list.manager.deleteStamp(list.stamp, list.keepEmpty, list.batch);

		listener.manager.deleteButton.setPressed(false);
	}

}
