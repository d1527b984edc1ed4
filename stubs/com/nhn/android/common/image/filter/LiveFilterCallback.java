package com.nhn.android.common.image.filter;

/**
 * Stand-in for the live-filter engine's host callback (the engine is outside code): the engine
 * asks its host for the next preview frame and for a redraw.
 */
public interface LiveFilterCallback {
	void requestOneShotPreview();

	void scheduleRender();
}
