/*
 * Makes sure the registered-user info for the current account is available before work that needs
 * it, either by reusing a bean cached on the Controller by user id or by fetching it anew.
 * refreshSession and loginAndShowError follow the same path. A cached bean has its cms domain and
 * user index copied into the account data. A fresh fetch that returns result 0 is cached under the
 * account manager's user id. loginAndShowError also turns nonzero result codes into a dialog or an
 * in-app browser page through showLoginError.
 */
package com.evnotra.xji.ncamera.ndrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nhn.android.naver.login.LoginAccountManager;
import com.evnotra.xji.ncamera.R;
import com.quanenix.app.ncamera.applogin.RegisterUserInfoLoader;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.xmlbean.ServiceResponse;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;

/**
 * 로그인이전 에러핸들러
 */
public final class LoginErrorHandler
{
	private Context context = null;
	private RegisterUserInfoLoader loginHelper = null;
	private Controller controller = null;
	private LoginAccountManager accountManager = null;
	private SettingsManager dataManager = null;

	/**
	 * The context's application object must be the Controller; the context itself is kept for
	 * dialogs and, for one error, must be an Activity.
	 */
	public LoginErrorHandler(Context context)
	{
		this.context = context;
		dataManager = SettingsManager.getInstance(this.context
				.getApplicationContext());
		controller = (Controller) this.context.getApplicationContext();
		accountManager = controller.loginAccountManager;
		loginHelper = new RegisterUserInfoLoader(this.context);
	}

	/**
	 * Returns true when a cached bean exists or the fetch returns 0; any other result code, or an
	 * exception from the fetch, returns false without showing anything.
	 */
	public final boolean refreshSession()
	{
		ServiceResponse serviceResponse = controller.getXmlBean(dataManager
				.getAccountData().getUserId());

		if (serviceResponse == null)
		{
			try
			{
				final int resultloginbuisness = loginHelper.fetchRegisterUserInfo();

				switch (resultloginbuisness)
				{
					case 0:
					{
						// The bean is cached only when both the user id and the fetched info are
						// non-null, yet the method returns true either way.
						final String userid = accountManager.getUserId();
						final ServiceResponse data = loginHelper.getRegisterUserInfo();
						// fetchRegisterUserInfo has already copied cmsdomain and useridx into
						// AccountData; the bean is cached for later calls.
						if (userid != null && data != null)
						{
							controller.putXmlBean(userid, data);
						}
						return true;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return false;
		}
		else
		{
			// Reusing a cached bean skips the network fetch and only refreshes the two account
			// fields.
			AccountData user = dataManager.getAccountData();
			user.setCmsDomain(serviceResponse.getCmsdomain());
			user.setUserIdx(serviceResponse.getUseridx());
		}

		return true;
	}

	/**
	 * 로그인. 실패시 에러표시
	 */
	public final boolean loginAndShowError()
	{
		ServiceResponse serviceResponse = controller.getXmlBean(dataManager
				.getAccountData().getUserId());

		if (serviceResponse == null)
		{
			try
			{
				final int resultloginbuisness = loginHelper.fetchRegisterUserInfo();

				// Server codes are mapped to local error constants; most keep the same number, but
				// 28 maps to ERROR_NOT_DRIVE_USER (4000). For example, a result of 500 matches no
				// case and reaches default, which shows the generic dialog. Every path except 0
				// ends in return false.
				switch (resultloginbuisness)
				{
					case 0:
					{
						final String userid = accountManager.getUserId();
						final ServiceResponse data = loginHelper.getRegisterUserInfo();
						if (userid != null && data != null)
						{
							controller.putXmlBean(userid, data);
						}

						return true;
					}
					case 28:
					{
						showLoginError(ERROR_NOT_DRIVE_USER);
					}
						break;
					case 2009:
					{
						showLoginError(ERROR_NOT_REAL_NAME);
					}
						break;
					case 2002:
					{
						showLoginError(ERROR_INVALID_GROUPID);
					}
						break;
					default:
					{
						showLoginError(ERROR_DEFAULT);
					}
						break;
					case 20002:
					{
						showLoginError(ERROR_AVAILABLE_ID);
					}
						break;
					case 68:
					{
						showLoginError(ERROR_INVALID_COOKIE);
					}
						break;
					case 4001:
					{
						showLoginError(ERROR_WRONG_NDRIVEID);
					}
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return false;
		}
		else
		{
			AccountData user = dataManager.getAccountData();
			user.setCmsDomain(serviceResponse.getCmsdomain());
			user.setUserIdx(serviceResponse.getUseridx());
		}

		return true;
	}

	/**
	 * Each dialog branch builds an alert with a single button that just cancels it; show() does
	 * not block, so loginAndShowError returns false right after.
	 */
	private void showLoginError(int availableid)
	{
		switch (availableid)
		{
			case ERROR_INVALID_GROUPID:

				AlertDialog.Builder dialog = new AlertDialog.Builder(context);

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.LOGIN_ERROR_GROUPID);
				dialog.setMessage(R.string.NLOGIN_GROUP_ID);
				dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				AlertDialog alert = null;
				alert = dialog.create();
				alert.show();
				break;
			case ERROR_WRONG_NDRIVEID:

				dialog = new AlertDialog.Builder(context);

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.LOGIN_ERROR);
				dialog.setMessage(R.string.WRONG_NDRIVE_ID);
				dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				alert = null;
				alert = dialog.create();
				alert.show();
				break;
			case ERROR_NOT_REAL_NAME:

				dialog = new AlertDialog.Builder(context);

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.LOGIN_ERROR);
				dialog.setMessage(R.string.NLOGIN_NOT_REAL_NAME);
				dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				alert = null;
				alert = dialog.create();
				alert.show();
				break;
			case ERROR_INVALID_COOKIE:
				dialog = new AlertDialog.Builder(context);

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.LOGIN_ERROR_INVALIDE_COOKIE);
				dialog.setMessage(R.string.NLOGIN_INVALIDE_COOKIE);
				dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				alert = null;
				alert = dialog.create();
				alert.show();
				break;

			case ERROR_NOT_DRIVE_USER:

				// Code 28 opens the join agreement page from the configured web URL in the in-app
				// browser; the cast means this handler must be built with an Activity, and the
				// result comes back with request code 5000.
				String eulaurl = AppInitializer.getNdriveWebUrl()
						+ "/mobile/appViewJoinAgreement.nhn";
				Logger.debug("confirm", "not_drive_user_dialog");

				Intent intent = InAppBrowser.newIntent(context, eulaurl);
				((Activity) context).startActivityForResult(intent, 5000);

				break;

			case ERROR_AVAILABLE_ID:

				dialog = new AlertDialog.Builder(context);

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.LOGIN_ERROR_USELESSID);

				// The reserved id comes from the last fetched user info; when there is none, an
				// empty string is formatted into the message.
				final ServiceResponse data = loginHelper.getRegisterUserInfo();
				String id = "";
				if (data != null)
				{
					id = data.getReservedid();
				}
				dialog.setMessage(String.format(
						context.getResources().getString(
								R.string.NOT_USED_AVAILABLE_ID), id));
				dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				alert = null;
				alert = dialog.create();

				alert.show();
				break;

			// ERROR_DEFAULT and any unlisted value share the generic login error dialog.
			case ERROR_DEFAULT:
			default:
				dialog = new AlertDialog.Builder(context);

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.LOGIN_ERROR);
				dialog.setMessage(R.string.NDRIVE_DEFAULT);
				dialog.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				alert = null;
				alert = dialog.create();

				alert.show();
				break;
		}
	}

	/**
	 * Values passed to showLoginError; apart from ERROR_NOT_DRIVE_USER and ERROR_DEFAULT, they
	 * equal the server result codes they are chosen for.
	 */
	private static final int ERROR_NOT_DRIVE_USER = 4000;
	private static final int ERROR_NOT_REAL_NAME = 2009;
	private static final int ERROR_INVALID_GROUPID = 2002;
	private static final int ERROR_DEFAULT = 200001;
	private static final int ERROR_AVAILABLE_ID = 20002;
	private static final int ERROR_INVALID_COOKIE = 68;
	private static final int ERROR_WRONG_NDRIVEID = 4001;

}
