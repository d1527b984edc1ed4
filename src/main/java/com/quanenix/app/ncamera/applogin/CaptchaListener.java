package com.quanenix.app.ncamera.applogin;

/**
 * Told when the user asks for a new captcha image.
 */
public interface CaptchaListener {
	void onRefresh();
}
