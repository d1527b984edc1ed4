/*
 * A single no-argument callback, onDone, for completion notices.
 */
package com.quanenix.app.ncamera.applogin;

public interface DoneListener {
	
	void onDone();
}
