/*
 * Callbacks for start, enable, progress percent, stop and reset events.
 */
package com.quanenix.app.ncamera.applogin;

public interface NLoginViewListener {
	
	void onStart();
	
	void onEnabled(boolean enabled);
	
	void onProgress(int percent);
	
	void onStop();

	void onReset();
}
