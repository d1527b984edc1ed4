/*
 * Base screen that sets up app-wide state on create, can bind a service through bindNCService, and
 * overrides window brightness while resumed. On resume it saves the window brightness and applies
 * the stored setting when that is above zero. On pause it restores the saved value and, when
 * another package's activity is on top, marks the app as left so the next resume tells LcsManager.
 * The first window focus after each resume runs onStarted once. It also builds progress dialogs
 * for three fixed IDs and copies login state into AccountData for request codes 3, 4 and 5.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nhn.android.naver.login.LoginAccountManager;
import com.nhncorp.android.sacommons.lcs.LcsManager;
import com.evnotra.xji.ncamera.controller.Controller;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.view.dialog.ProgressDialog2;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity
{
	private boolean stopped = false;
	/**
	 * Limits onStarted to one call per resume; onResume clears it.
	 */
	private boolean focusHandled = false;
	/**
	 * Window brightness saved on resume and restored on pause; -1 before the first resume.
	 */
	protected float originalBrightness = -1;
	/**
	 * Set on pause when another package is on top; the next resume reports the return and clears
	 * it.
	 */
	private boolean leftApp = false;
	public SettingsManager dataManager = null;
	public NCServiceBinder serviceBinder = null;

	/** Sets serviceBinder while a screen that called bindNCService is bound to the backup service. */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Null until connected and again after a disconnect; the raw binder is wrapped in
			// NCServiceProxy2 with this activity.
			serviceBinder = new NCServiceProxy2(BaseFragmentActivity.this, NCServiceBinderStub.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBinder = null;
		}
	};
	/**
	 * True only if bindService succeeded, so onDestroy unbinds only a live binding.
	 */
	private boolean serviceBound = false;

	/** For a screen that calls serviceBinder and binds the backup service no other way: bound until onDestroy. */
	protected final void bindNCService()
	{
		serviceBound = bindService(new Intent(this, NCService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.info("BaseFragmentActivity", "broadcast baseactivity onCreate()");

		AppInitializer.init(getApplicationContext());
		AppInitializer.setup(getApplicationContext());

		if(dataManager == null)
			dataManager = SettingsManager.getInstance(getApplicationContext());

		// The platform rejects requestWindowFeature once content is added, so this call must stay
		// ahead of any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = getWindow().findViewById(android.R.id.content);
		if(content instanceof FrameLayout)
			((FrameLayout)content).setForeground(null);
	}

	@Override
	protected void onDestroy()
	{
		Logger.info("BaseFragmentActivity", "onDestroy");
		if(serviceBound)
			unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(leftApp)
		{
			if(LcsManager.getInstance() != null)
				LcsManager.getInstance().onAppResumed();

			leftApp = false;
		}

		Logger.debug("BaseFragmentActivity", "onResume : " + this.getClass());
		stopped = false;
		focusHandled = false;
		// Saved before the override below so onPause can put it back.
		originalBrightness = getWindow().getAttributes().screenBrightness;

		// The stored value is treated as a percentage: 70 becomes 0.7 for the window, while 0 or
		// less keeps the window's own brightness.
		if(SettingsManager.getInstance(this).getDisplaySettings().getScreenBrightness() > 0)
		{
			setScreenBrightness((float)SettingsManager.getInstance(this).getDisplaySettings().getScreenBrightness() / 100);
		}
	}

	private void setScreenBrightness(float brightness)
	{
		Window mywindow = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		mywindow.setAttributes(lp);
	}

	/**
	 * Overridable hook, run once after the first window focus following each resume.
	 */
	protected void onStarted()
	{
		Logger.info("BaseFragmentActivity", "onStarted");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(!focusHandled && hasFocus)
		{
			focusHandled = true;
			new Handler().post(new Runnable()
			{
				public final void run()
				{
					onStarted();
				}
			});
		}
	}

	@Override
	protected void onPause()
	{
		Logger.debug("BaseFragmentActivity", "onPause : " + this.getClass());

		// Check whether an activity of another application is now on top
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		ComponentName componentName = null;
		if(manager != null)
		{
			// Only the top task is requested; its top activity shows which package is in front.
			List<ActivityManager.RunningTaskInfo> RunningTask = manager.getRunningTasks(1);
			if(RunningTask != null)
			{
				componentName = RunningTask.get(0).topActivity;
			}
		}
		if(componentName != null)
		{
			if(!TextUtils.isEmpty(componentName.getPackageName()))
			{
				// compareTo is zero only for an exact match, so any other package counts as
				// leaving.
				if(componentName.getPackageName().compareTo(this.getPackageName()) != 0)
				{
					leftApp = true;
					if(LcsManager.getInstance() != null)
						LcsManager.getInstance().onAppLeft();
				}
			}
		}

		setScreenBrightness(originalBrightness);
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		Logger.debug("BaseFragmentActivity", "onStop");
		stopped = true;

		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public final Controller getController()
	{
		return (Controller)getApplicationContext();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		// IDs 76465 to 76467 each make a ProgressDialog2 with the shared dismiss listener; 76465
		// uses the one-argument constructor, the other two pass false, and 76467 also calls
		// showProgress when created.
		case 76465:
			ProgressDialog2 pd = new ProgressDialog2(this);
			pd.setOnDismissListener(dismissListener);
			dialog = pd;
			break;
		case 76466:
			pd = new ProgressDialog2(this, false);
			pd.setOnDismissListener(dismissListener);
			dialog = pd;
			break;
		case 76467:
			pd = new ProgressDialog2(this, false);
			pd.setOnDismissListener(dismissListener);
			dialog = pd;
			pd.showProgress();
			break;
		default:
			Logger.info("BaseFragmentActivity", "onCreateDialog() DIALOG_ID_PROGRESS !!");
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Whichever dialog is dismissed, this removes dialog 76465 so it is rebuilt on its next show;
	 * an IllegalArgumentException from removeDialog is ignored.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public final void onDismiss(DialogInterface dialog)
		{
			try
			{
				removeDialog(76465);
			}
			catch(IllegalArgumentException e)
			{
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// These are read before the switch for every request code, so DataManager and the
		// application's loginAccountManager must be available whenever any result arrives.
		final AccountData accountData = ((DataManager)DataManager.getInstance()).getSettings().getAccountData();
		final CacheData cacheData = ((DataManager)DataManager.getInstance()).getSettings().getCacheData();
		final LoginAccountManager loginManager = ((Controller)getApplicationContext()).loginAccountManager;

		switch(requestCode)
		{
		case 3:
		case 4:

			// On success the login manager's user ID, auto-login flag and cookie are copied and
			// the account is marked logged in; a null getXmlBean for that ID marks the cache
			// invalid.
			if(resultCode == RESULT_OK)
			{
				Logger.info("BaseFragmentActivity", "broadcast BASEACTIVITY onActivityResult login");

				accountData.setUserId(loginManager.getUserId());
				accountData.setAutoLogin(loginManager.isAutoLogin());
				accountData.setCookie(loginManager.getCookie());
				accountData.setLoggedIn(true);

				if(((Controller)getApplicationContext()).getXmlBean(loginManager.getUserId()) == null)
				{
					Logger.info("BaseFragmentActivity", "==> login id not cached");
					cacheData.setCacheValid(false);
				}

				Logger.info("login1", "login ok");
			}
			else
			{
				Logger.info("login1", "login not ok");
			}
			break;

		case 5:

			Logger.info("BaseFragmentActivity", "broadcast BASEACTIVITY onActivityResult logout");

			// This case ignores resultCode: the copy runs only when DataManager is ready and the
			// stored user ID differs, ignoring case, from the login manager's, and then it also
			// resets the folder.
			if(DataManager.isReady() && !accountData.getUserId().equalsIgnoreCase(loginManager.getUserId()))
			{
				accountData.setUserId(loginManager.getUserId());
				accountData.setAutoLogin(loginManager.isAutoLogin());
				accountData.setCookie(loginManager.getCookie());
				accountData.setLoggedIn(true);

				AppConstants.setFolder("/PhotoStudio/");

				if(((Controller)getApplicationContext()).getXmlBean(loginManager.getUserId()) == null)
				{
					Logger.info("BaseFragmentActivity", "==> login id not cached");
					cacheData.setCacheValid(false);
				}
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
