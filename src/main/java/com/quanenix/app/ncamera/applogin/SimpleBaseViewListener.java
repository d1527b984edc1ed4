/*
 * Callbacks for start, enable, progress percent, stop, visibility and reset events.
 */
package com.quanenix.app.ncamera.applogin;

public interface SimpleBaseViewListener {

	void onStart();
	
	void onEnabled(boolean enabled);
	
	void onProgress(int percent);
	
	void onStop();

	void onVisible(boolean visible);

	void onReset();
}
