package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

/**
 * BrushController sends codes 8, 16, 64 and 128, each with its own arguments.
 */
public interface EventListener {

	/**
	 * @param event the event type
	 * @param args the params
	 */
	void onEvent(int event, Object... args);
	
}
