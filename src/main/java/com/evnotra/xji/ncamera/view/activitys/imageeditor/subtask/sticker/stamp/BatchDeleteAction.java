/*
 * Undoing clears the stamps back into the shared list by appending each one at its end and showing
 * it. The action reports itself as a batch and has no single stamp.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.util.List;

/**
 * Reverts clear all: every stamp it hid is shown again.
 */
public final class BatchDeleteAction implements UndoAction {
	private final List<Stamp> stamps;
	private final List<Stamp> deleted;

	public BatchDeleteAction(List<Stamp> stamps, List<Stamp> deleted) {
		this.stamps = stamps;
		this.deleted = deleted;
	}

	@Override
	public void apply() {
		for (Stamp stamp : deleted) {
			// Stamps still in the list are not added a second time.
			if (!stamps.contains(stamp)) {
				stamps.add(stamp);
			}
			stamp.show();
		}
	}

	@Override
	public boolean isBatch() {
		return true;
	}

	@Override
	public Stamp getStamp() {
		return null;
	}
}
