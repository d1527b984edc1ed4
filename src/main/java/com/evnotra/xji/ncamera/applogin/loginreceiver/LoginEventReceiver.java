/*
 * Handles login and logout broadcasts by updating the shared account settings and notifying an
 * optional listener. A login broadcast whose success extra is true copies the user id, auto-login
 * flag and cookie from the application's login account manager into the account data; otherwise it
 * marks the account logged out. A logout broadcast resets the error-log user and notifies the
 * listener. For two specific logout reasons it also shows an explanatory dialog.
 */
package com.evnotra.xji.ncamera.applogin.loginreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.naver.login.LoginAccountManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;

public class LoginEventReceiver extends BroadcastReceiver
{
	private static final String TAG = LoginEventReceiver.class.getSimpleName();

	/**
	 * Optional; each notification is skipped while it is null, so broadcasts still update account
	 * data without a listener.
	 */
	LoginCallback listener;

	public final void setListener(LoginCallback aListener)
	{
		listener = aListener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug(TAG, "broadcast LoginEventReceiver");

		AccountData accountData = ((DataManager) DataManager.getInstance())
				.getSettings().getAccountData();

		// Action names are compared ignoring case, and any other action is ignored entirely.
		if (intent.getAction().equalsIgnoreCase(
				"com.evnotra.xji.ncamera.login.action.LOGINED"))
		{
			// Requires the application object to be the Controller, which owns the login account
			// manager.
			Controller controller = (Controller) context
					.getApplicationContext();
			final LoginAccountManager accountManager = controller.loginAccountManager;

			if (intent.getBooleanExtra(
					"NLoginCallback_key", false))
			{
				Logger.debug(TAG, "broadcast LOGIN_BROADCAST");

				// save the userID, auto-login flag and cookie to the AccountData
				accountData.setUserId(accountManager.getUserId());
				accountData.setAutoLogin(accountManager.isAutoLogin());
				accountData.setCookie(accountManager.getCookie());
				accountData.setLoggedIn(true);
				accountData.setLoginRequired(Boolean.valueOf(false));
			}
			else
			{
				// A login broadcast without a true success extra counts as a failed login and
				// clears both flags.
				accountData.setLoggedIn(false);
				accountData.setAutoLogin(false);
			}
			if (listener != null)
			{
				listener.onLoginStateChanged();
			}
		}
		else if (intent.getAction().equalsIgnoreCase(
				"com.evnotra.xji.ncamera.login.action.LOGOUTED"))
		{
			String logoutMsg = intent
					.getStringExtra("NLogoutMessage_key");
			AppErrorLog.setUser(context.getApplicationContext(), "Guest");
			Logger.debug(TAG, "logm logoutMsg: " + logoutMsg);

			// Every logout message except requestLogout also fires onLoggedOut, so a requested
			// logout only triggers onLoginStateChanged.
			if (!logoutMsg.equalsIgnoreCase("requestLogout"))
			{
				if (listener != null)
				{
					listener.onLoggedOut();
				}
			}

			if (listener != null)
			{
				listener.onLoginStateChanged();
			}

			Logger.debug(TAG, "broadcast LOGOUT_BROADCAST");
			// Both dialogs are shown after the listener calls and use the receiver's context.
			if (logoutMsg.equalsIgnoreCase("RemovedNaverApp"))
			{
				Logger.debug(TAG, "broadcast REMOVED_NAVERAPP");
				DialogHelper.createDialog(context,
						R.string.dialog_naverapp_uninstalled_title,
						R.string.dialog_naverapp_uninstalled_body).show();
			}
			else if (logoutMsg.equalsIgnoreCase("RemovedAccount"))
			{
				Logger.debug(TAG, "broadcast REMOVED_ACCOUNT");
				DialogHelper.createDialog(context,
						R.string.dialog_simpleaccount_removed_title,
						R.string.dialog_simpleaccount_removed_body).show();
			}
		}
	}
}
