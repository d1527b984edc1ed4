/*
 * A single no-argument callback, onCallback, with no result.
 */
package com.quanenix.app.ncamera.applogin;

public interface NLoginCallback {
	void onCallback();
}
