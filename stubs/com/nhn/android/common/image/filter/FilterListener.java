package com.nhn.android.common.image.filter;

/**
 * Stand-in for the live-filter engine's capture listener (the engine is outside code): told once
 * a frame handed to LiveFilterLib.captureImage has been filtered.
 */
public interface FilterListener {
	void onImageCaptured(boolean success);
}
