/*
 * Callbacks a login broadcast receiver invokes when login state changes or a logout occurs.
 */
package com.evnotra.xji.ncamera.applogin.loginreceiver;

public interface LoginCallback
{
	public void onLoginStateChanged();

	public void onLoggedOut();
}
