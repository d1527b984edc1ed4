package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.util.List;

/**
 * Reverts adding a stamp: the stamp leaves the list and its views are removed.
 */
public final class AddAction implements UndoAction {
	private final Stamp stamp;
	private final List<Stamp> stamps;

	public AddAction(Stamp stamp, List<Stamp> stamps) {
		this.stamp = stamp;
		this.stamps = stamps;
	}

	@Override
	public void apply() {
		stamps.remove(stamp);
		stamp.remove();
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
