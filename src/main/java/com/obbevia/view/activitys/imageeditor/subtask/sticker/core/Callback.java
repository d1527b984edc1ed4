/*
 * A hook with no arguments and no result, run through run().
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

public interface Callback {
	void run();
}
