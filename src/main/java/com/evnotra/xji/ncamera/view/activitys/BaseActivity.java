/*
 * Base screen that connects each activity to the application's Controller, the shared settings
 * and, when asked, the backup service binder. onCreate initializes the app and registers the
 * screen with the Controller. onResume applies the cached brightness and schedules onStarted,
 * which the first window focus can bring forward; onPause restores the brightness and cancels that
 * message. Responses arrive through onUpdate, which closes the progress dialog, rebroadcasts login
 * outcomes and forwards to the onDataUpdated hook, while showCommonError reports failures in a
 * one-button dialog. onActivityResult copies login state from the account manager into the stored
 * account data before passing the result on.
 */
package com.evnotra.xji.ncamera.view.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nhn.android.naver.login.LoginAccountManager;
import com.nhncorp.android.sacommons.lcs.LCSRequestSuperActivity;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadProgress;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.xmlbean.LoginResponse;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;
import com.evnotra.xji.ncamera.view.common.helper.ErrorMessageHelper;
import com.evnotra.xji.ncamera.view.dialog.ProgressDialog2;

public class BaseActivity extends LCSRequestSuperActivity {
   /**
    * Set in onStop and cleared in onResume, so isStopped reports whether the screen is between
    * those two calls.
    */
   private boolean stopped = false;

   /**
    * Reset on each resume so that only the first focus gain after it sends an immediate start
    * signal.
    */
   private boolean windowFocused = false;

   /**
    * Window brightness captured in onResume before the cached override is applied, and written
    * back in onPause; the initial value means no override.
    */
   public float originalBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
   public SettingsManager settings = null;
   /**
    * Non-null only while the service connection is up; callers such as showCommonError check for
    * null first.
    */
   public NCServiceBinder serviceBinder = null;

   /** Sets serviceBinder while a screen that called bindNCService is bound to the backup service. */
   private ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         // The raw binder is wrapped in a proxy tied to this activity; binding is asynchronous, so
         // the field is still null right after bindNCService returns.
         serviceBinder = new NCServiceProxy2(BaseActivity.this, NCServiceBinderStub.asInterface(service));
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         serviceBinder = null;
      }
   };
   /**
    * Holds the result of bindService so onDestroy unbinds only a connection that was actually
    * made.
    */
   private boolean serviceBound = false;

   /** For a screen that calls serviceBinder and binds the backup service no other way: bound until onDestroy. */
   protected final void bindNCService() {
      serviceBound = bindService(new Intent(this, NCService.class), serviceConnection, BIND_AUTO_CREATE);
   }

   private static final String TAG = "BaseActivity";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Logger.info(TAG, "broadcast baseactivity onCreate()");

      // Application-wide initialization runs on every screen creation, ahead of the settings
      // lookup and Controller registration below.
      AppInitializer.initialize(getApplicationContext());
      AppInitializer.initializeServices(getApplicationContext());

      if (settings == null) {
         settings = SettingsManager.getInstance(this.getApplicationContext());
      }

      // Window features must be requested before content is added, so subclasses must call
      // setContentView only after this super.onCreate.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      View view = getWindow().findViewById(android.R.id.content);
      // Clearing the content frame's foreground removes any drawable drawn over the content.
      if (view instanceof FrameLayout) {
         ((FrameLayout) view).setForeground(null);
      }

      // getController casts the application context, so the app's Application class must be a
      // Controller or this throws ClassCastException.
      Controller application = getController();
      application.setCurrentActivity(this);
      application.onActivityCreated();
   }

   @Override
   protected void onDestroy() {
      Logger.info(TAG, "onDestroy");
      // Unbinding a connection that was never registered throws IllegalArgumentException, hence
      // the flag check.
      if (serviceBound) {
         unbindService(serviceConnection);
      }

      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Registers again on resume because another screen may have become current since onCreate.
      Controller.getInstance().setCurrentActivity(this);

      Logger.debug(TAG, "onResume : " + getClass());
      stopped = false;
      windowFocused = false;

      // Saved before the override so onPause can restore the window's own value; the cached
      // brightness is a percentage, so 80 becomes 0.8f, and zero or less leaves the window
      // untouched.
      originalBrightness = getWindow().getAttributes().screenBrightness;

      // screen brightness setting
      if (SettingsManager.getInstance(this).getCacheData().getScreenBrightness() > 0)
         setScreenBrightness(SettingsManager.getInstance(this).getCacheData().getScreenBrightness() / 100.0f);

      // Fallback start signal 350 ms after resume; onWindowFocusChanged replaces it with an
      // immediate one if focus arrives first.
      handler.sendEmptyMessageDelayed(MSG_STARTED, LAUNCH_FADEOUT_DELAY);
   }

   /**
    * Brightness is a window attribute, so it affects only this activity's window; a negative value
    * such as the default hands control back to the system.
    */
   public final void setScreenBrightness(float value) {
      Window window = getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.screenBrightness = value;
      window.setAttributes(layoutParams);
   }

   private static final int MSG_STARTED = 1;
   private static final int LAUNCH_FADEOUT_DELAY = 350;
   /**
    * Delivers MSG_STARTED on the thread that created the activity; onPause removes pending
    * messages so a paused screen receives none.
    */
   Handler handler = new Handler() {

      @Override
      public final void handleMessage(Message msg) {
         switch (msg.what) {
         case MSG_STARTED:
            // A finishing activity skips onStarted even if the message was already queued.
            if (!isFinishing())
               onStarted();
            break;
         }
      }
   };

   /**
    * Subclass hook for work that should wait until the screen is showing; the base class only
    * logs.
    */
   protected void onStarted() {
      Logger.info(TAG, "onStarted");
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      Logger.info(TAG, "onWindowFocus = " + hasFocus);

      // Only the first gain after a resume counts; later focus changes, such as a dialog closing,
      // do nothing here.
      if (!windowFocused && hasFocus) {
         windowFocused = true;

         // Dropping the queued delayed message before sending keeps two start signals from being
         // pending at once.
         handler.removeMessages(MSG_STARTED);
         handler.sendEmptyMessage(MSG_STARTED);
      }
   }

   @Override
   protected void onPause() {
      Logger.debug(TAG, "onPause : " + getClass());

      // Restores the brightness captured in onResume before the window leaves the foreground.
      setScreenBrightness(originalBrightness);

      handler.removeMessages(MSG_STARTED);

      super.onPause();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
   }

   @Override
   protected void onStop() {
      Logger.debug(TAG, "onStop");
      stopped = true;
      super.onStop();
   }

   public final boolean isStopped() {
      return stopped;
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   public static void emptyHook() {
   }

   /**
    * Entry point for every response; onDataUpdated runs last for all types, after the progress
    * dialog and login broadcast are handled.
    */
   public final void onUpdate(Object response) {
      Logger.debug(TAG, "onUpdate: " + response);

      // 진행률을 표시하는 dialog를 띄우지 않았으므로 hideProgress호출하면 안됨
      if (!(response instanceof UploadProgress))
         hideProgress();

      // onLoginSuccess
      if (response instanceof LoginResponse) {
         LoginResponse loginResponse = ((LoginResponse) response);

         Logger.info(TAG, "message : " + loginResponse.getMessage());

         // Example: the message "LOGIN_SUCCESS" sends loginStatus "SUCCESS"; any message without
         // that substring is sent as it is, so receivers see the reason.
         Intent intent = new Intent("LOGIN.NOTI");
         if (loginResponse.getMessage().contains("SUCCESS"))
            intent.putExtra("loginStatus", "SUCCESS");
         else
            intent.putExtra("loginStatus", loginResponse.getMessage());
         sendBroadcast(intent);
      }

      onDataUpdated(response);
   }

   public void onDataUpdated(Object response) {
   }

   /**
    * Logs all four arguments even when the screen is finishing, then returns without UI so no
    * dialog is attached to a closing window.
    */
   public final void showCommonError(int errorCode, Object sharedData, Object txData, Object errorInfo) {
      Logger.error(TAG, "common Error" + errorCode);
      Logger.error(TAG, "common sharedData" + sharedData);
      Logger.error(TAG, "common txData" + txData);
      Logger.error(TAG, "common errorInfo" + errorInfo);

      if (isFinishing())
         return;

      if (serviceBinder != null)
         try {
            // Asks the bound service to end its pending transactions before the error is shown; a
            // remote failure here is only printed.
            serviceBinder.terminatePendingTransactions();
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      hideProgress();

      String message;
      // A String txData is shown verbatim; anything else, including null, falls back to the text
      // mapped from errorCode.
      if (txData instanceof String)
         message = (String) txData;
      else
         message = getResources().getString(ErrorMessageHelper.getErrorMessageResId(errorCode));

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });

      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
            // Returning true consumes every key except Back, so Back still cancels the dialog and
            // other keys do nothing.
            return (i != KeyEvent.KEYCODE_BACK);
         }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   public final Controller getController() {
      return (Controller) getApplicationContext();
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      // Each known id builds a fresh ProgressDialog2 with the shared dismiss listener; 76467 also
      // calls showProgress at creation.
      switch (id) {
      case 76465: {
         ProgressDialog2 d = new ProgressDialog2(this);
         d.setOnDismissListener(dismissListener);
         dialog = d;
      }
         break;

      case 76466: {
         ProgressDialog2 d = new ProgressDialog2(this, false);
         d.setOnDismissListener(dismissListener);
         dialog = d;
      }
         break;

      case 76467: {
         ProgressDialog2 d = new ProgressDialog2(this, false);
         d.setOnDismissListener(dismissListener);
         d.showProgress();
         dialog = d;
      }
         break;

      default:
         Logger.info(TAG, "onCreateDialog() DIALOG_ID_PROGRESS !!");
         // Other ids go to the platform, which returns null for ids it does not know.
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   /**
    * Removing the dialog on dismiss makes the next showDialog(76465) build a new instance instead
    * of reusing the cached one.
    */
   private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

      @Override
      public final void onDismiss(DialogInterface dialog) {
         try {
            removeDialog(76465);
         } catch (IllegalArgumentException e) {
         }
      }
   };

   /**
    * Any IllegalArgumentException from removeDialog is swallowed, so callers can hide the dialog
    * without checking that it is showing.
    */
   private void hideProgress() {
      try {
         Logger.info(TAG, "hideProgress");

         removeDialog(76465);
      } catch (IllegalArgumentException e) {
      }
   }

   /**
    * Empty progress hook; subclasses override it to show p out of max.
    */
   public void onProgress(int p, int max) {

   }

   /**
    * Same button and Back handling as the dialog in showCommonError, but returned unshown so the
    * caller decides when to show it.
    */
   protected final AlertDialog createAlertDialog(String button, String errorMessage) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(errorMessage);
      builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
            return (i != KeyEvent.KEYCODE_BACK);
         }
      });
      AlertDialog dialog = builder.create();
      return dialog;
   }

   /**
    * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
    */
   protected final int dpToPx(float dp) {
      float scale = getResources().getDisplayMetrics().density;
      return (int) (dp * scale + 0.5f);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      AccountData aData = ((DataManager) DataManager.getInstance()).getSettings().getAccountData();
      CacheData cData = ((DataManager) DataManager.getInstance()).getSettings().getCacheData();

      LoginAccountManager loginAccountManager = ((Controller) getApplicationContext()).loginAccountManager;

      // Request codes 3 and 4 are handled as a login result: on success the account manager's id,
      // auto-login flag and cookie are copied and the user is marked logged in.
      if (requestCode == 4 || requestCode == 3) {
         if (resultCode == RESULT_OK) {
            Logger.info(TAG, "broadcast BASEACTIVITY onActivityResult login");
            aData.setUserId(loginAccountManager.getUserId());
            aData.setAutoLogin(loginAccountManager.isAutoLogin());
            aData.setCookie(loginAccountManager.getCookie());

            aData.setLoggedIn(true);


            // A user with no cached bean gets the cache flag cleared.
            if (((Controller) getApplicationContext()).getXmlBean(loginAccountManager.getUserId()) == null) {
               Logger.info(TAG, "==> login id not cached");
               cData.setCached(false);
            }

            Logger.info("login1", "login ok");

         } else {

            Logger.info("login1", "login not ok");
         }
      } else if (requestCode == 5) {

         // Request 5 changes data only when the data manager is ready and the manager's id differs
         // from the stored one, compared ignoring case; the same id leaves everything unchanged.
         Logger.info(TAG, "broadcast BASEACTIVITY onActivityResult logout");
         if (DataManager.isReady()) {
            if (!(aData.getUserId().equalsIgnoreCase(loginAccountManager.getUserId()))) {
               aData.setUserId(loginAccountManager.getUserId());
               aData.setAutoLogin(loginAccountManager.isAutoLogin());
               aData.setCookie(loginAccountManager.getCookie());

               aData.setLoggedIn(true);

               // rebuild for image path
               AppConstants.setRootPath("/NaverCamera/");

               // ==> Login id is changed.
               if (((Controller) getApplicationContext()).getXmlBean(loginAccountManager.getUserId()) == null) {
                  Logger.info(TAG, "==> login id not cached");
                  cData.setCached(false);
               }

            }
         }
      }

      // The superclass is called last, after the account state is updated.
      super.onActivityResult(requestCode, resultCode, data);
   }

}
