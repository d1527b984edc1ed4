package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

/**
 * One step on the sticker undo stack; apply() reverts it.
 */
public interface UndoAction {
	void apply();

	/** True for a step that covers several stamps at once (clear all). */
	boolean isBatch();

	/** The stamp this step changed, or null for a batch. */
	Stamp getStamp();
}
