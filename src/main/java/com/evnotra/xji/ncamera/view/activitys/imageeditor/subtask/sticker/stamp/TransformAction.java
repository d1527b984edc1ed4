package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

/**
 * Reverts one move, resize or rotation: the stamp goes back to the position and zoom in the
 * snapshot and turns back by the angle the gesture added (pendingDelta).
 */
public final class TransformAction implements UndoAction {
	private final StampSnapshot snapshot;

	public TransformAction(StampSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	@Override
	public void apply() {
		StampSnapshot target = new StampSnapshot(snapshot);
		target.rotation = snapshot.pendingDelta;
		snapshot.stamp.applyState(target);
	}

	@Override
	public boolean isBatch() {
		return false;
	}

	@Override
	public Stamp getStamp() {
		return snapshot.stamp;
	}
}
