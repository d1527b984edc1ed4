package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.util.List;

/**
 * Reverts deleting a stamp: a deleted stamp stays hidden in the list, and is shown again.
 */
public final class DeleteAction implements UndoAction {
	private final Stamp stamp;
	private final List<Stamp> stamps;

	public DeleteAction(Stamp stamp, List<Stamp> stamps, boolean keepEmpty) {
		this.stamp = stamp;
		this.stamps = stamps;
	}

	@Override
	public void apply() {
		if (!stamps.contains(stamp)) {
			stamps.add(0, stamp);
		}
		stamp.show();
	}

	@Override
	public boolean isBatch() {
		return false;
	}

	@Override
	public Stamp getStamp() {
		return stamp;
	}
}
