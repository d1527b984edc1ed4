/*
 * Sets up login, settings and a bitmap cache when the process starts, then serves as a shared hub
 * that activities reach through getInstance. onCreate stores the instance, initialises the login
 * manager, reads the account and cache settings, registers the login listener and sizes the stamp
 * cache, so all of that must finish before the listener or the caches are used. Login outcomes
 * pass from the listener into the account-state flags and out as broadcast intents. Navigation
 * goes through performAction, which posts a ResponseInfo to a handler that either starts the
 * target activity from the current one or calls onUpdate on it. A small LRU map keeps parsed
 * service responses by URL.
 */
package com.evnotra.xji.ncamera.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.naver.login.LoginAccountManager;
import com.nhn.android.naver.login.LoginEventListener;
import com.nhncorp.android.sacommons.lcs.a_2;
import com.obbevia.service.NCService;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.cache.BitmapCache;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.cache.CacheConfig;
import com.quanenix.app.ncamera.applogin.LogoutDialog;
import com.quanenix.app.ncamera.applogin.NLoginSimpleBaseActivity;
import com.quanenix.app.ncamera.applogin.NLoginSimpleInfoActivity;
import com.quanenix.app.ncamera.applogin.NLoginSimpleLoginActivity;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.ResponseInfo;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.xmlbean.ServiceResponse;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.backuplist.BackupListViewActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Controller extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static Controller instance;
	public static Locale locale = Locale.getDefault();
	public static int pendingResultCode = -1;
	private static boolean started = false;
	public LoginAccountManager loginAccountManager;
	public BitmapCache stampCache;
  /**
   * Holds the account flags read from settings; the login listener writes the logging-in and
   * logged-in flags here.
   */
  AccountData loginState;
  /**
   * The activity that responseHandler starts new screens from or updates; set through
   * setCurrentActivity.
   */
  BaseActivity currentActivity;
  CacheData userStore;
  /**
   * Passed as context to showCommonError on error responses; performAction resets it to null.
   */
  Object nextScreenData = null;
  private Object txData = null;
  Object responseData = null;
  /**
   * Target of the next navigation; responseHandler compares it with the current activity's class
   * to choose between starting and updating.
   */
  Class<? extends Activity> targetActivityClass = null;
  private Class<? extends Service> serviceClass = NCService.class;
  public boolean enabled = false;
  public Map<Class<? extends Activity>, Object[]> activityArgs = 
		  new HashMap<Class<? extends Activity>, Object[]>();
	
	public void onCreate() {
	  super.onCreate();
	  // Assigned before the rest of the setup, so getInstance returns this object from here on.
	  instance = this;
	  
		AppInitializer.init(getApplicationContext());
	  Logger.debug("Controller", "onCreate()");
	  
	  // A failure here is only logged, so the rest of the setup still runs.
	  try {
        com.b.a.a.a.a_2.a();
    }catch(Exception e) {
      Logger.debug("Controller", e.toString());
    }
    
		this.loginAccountManager = LoginAccountManager.getBaseInstance();
		this.loginAccountManager.init(getApplicationContext(), "YOUR_APP_ID");
		Logger.info("Controller", "broadcast create loginModule");
    SettingsManager.open(this);
    // Both settings objects are read only after SettingsManager.open. loginState is set before the
    // listener is registered below because the listener writes to it.
    loginState = ((DataManager)DataManager.getInstance(this)).getSettings().getAccountData();
    userStore = ((DataManager)DataManager.getInstance(this)).getSettings().getCacheData();
    
    this.loginAccountManager.addListener(this.loginEventListener);
   
    CacheConfig config = new CacheConfig("stamps");
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass reports megabytes, so the product is in bytes. For example, 192 gives
		// 201326592 bytes, and a third of that, 67108864 bytes, becomes the stamp memory cache
		// size.
		int memClass = am.getMemoryClass() * 1024 * 1024;//The memory class of the application's process, in megabytes. 
        config.memCacheSize = memClass/3;
		stampCache = new BitmapCache(this, config);
	}
	
	/**
	 * Uses the resource id as a decimal string key, so id 2130837504 uses key "2130837504". On a
	 * miss it decodes the resource and caches it only if decoding gave a bitmap, so a failed
	 * decode returns null and is tried again on the next call.
	 */
	public final Bitmap loadStampBitmap(int id) {
	  Bitmap tex = null;
	  String key = Integer.toString(id); 
	  tex = stampCache.get(key); 
	  if (tex == null) {
	    Logger.info("Controller", "stamp bitmap from resource.");      
	    tex = BitmapFactory.decodeResource(getResources(), id);
	    if (tex != null) {
        Logger.info("Controller", "stamp cache bitmap from resource.");
        stampCache.put(key, tex);
	    }
	  }else {
      Logger.info("Controller", "stamp bitmap from cache.");	    
	  }

	  return tex;
	}

	/**
	 * Null bitmaps are dropped, so the cache never holds null. Keys share one namespace with the
	 * id strings used by loadStampBitmap.
	 */
	public final void cacheStampBitmap(String key, Bitmap tex) {
	  if (tex != null) {
	    stampCache.put(key, tex);
	  }
	}
	
	public final Bitmap getCachedStampBitmap(String key) {
	  return stampCache.get(key);
	}
	
	/**
	 * Receivers registered for this action read the boolean extra to learn whether login
	 * succeeded.
	 */
	public final void broadcastLoginResult(boolean result) {
	  Intent intent = new Intent("com.evnotra.xji.ncamera.login.action.LOGINED");
	  intent.putExtra("NLoginCallback_key", result);
	  getApplicationContext().sendBroadcast(intent);
	}
	
	public final void broadcastLogoutMessage(String msg) {
    Intent intent = new Intent("com.evnotra.xji.ncamera.login.action.LOGOUTED");
    intent.putExtra("NLogoutMessage_key", msg);
    getApplicationContext().sendBroadcast(intent);
  }
	
	/**
	 * Opens the simple-login screen when at least one account is already registered, and the base
	 * screen otherwise. context must be an Activity because of the cast.
	 */
	public final void startLoginActivity(Context context, int mode, int requestCode) {
	  Intent intent = null;
    if (loginAccountManager.getAccountList().size() > 0) {
      intent = new Intent(context, NLoginSimpleLoginActivity.class);
    }else {
      intent = new Intent(context, NLoginSimpleBaseActivity.class);
    }
    
    intent.putExtra("ndrive_mode", mode);
    Logger.info("Controller", "intent = " + intent);
    ((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Uses request code 3 when accounts exist and 4 otherwise, so the caller's onActivityResult
	 * can tell which screen returned.
	 */
	public final void startLoginFlow(Context context, int mode) {
	  if (this.loginAccountManager.getAccountList().size() > 0) {
	    startLoginActivity(context, mode, 3);
    }else {
      startLoginActivity(context, mode, 4);
    }
	}

	/**
	 * Uses request code 5; as above, context must be an Activity.
	 */
	public static void startSimpleLoginInfo(Context context) {
		Intent intent = new Intent(context, NLoginSimpleInfoActivity.class);
    intent.putExtra("SIMPLE_LOGIN", true);
    ((Activity)context).startActivityForResult(intent, 5);
	}
	
	/**
	 * The dialog appears only for simple login, but the logout request is sent for any login type
	 * whenever a user id is present.
	 */
	public final void logout(Context context) {
	  String userId = loginAccountManager.getUserId();
	  if (loginAccountManager.getLoginType() == LoginAccountManager.LoginType.SimpleLogin) {
	    LogoutDialog dialog = new LogoutDialog(context);
	      dialog.show(userId);
	  	}
	    
	  if (userId != null) {
	    loginAccountManager.requestLogout();
	  }
	}
	
	/**
	 * Registered in onCreate. It keeps the logging-in flag in step with the login lifecycle and
	 * reports every outcome by broadcast.
	 */
	public final LoginEventListener loginEventListener = new LoginEventListener() {
    public final void onLoginStarted(int loginType) {
      Logger.info("Controller", "logm onLoginStarted: " + Integer.toString(loginType));
      loginState.setLoggingIn(Boolean.valueOf(true));
    }

    public final void onLoginEvent(String eventType) {
      Logger.info("Controller", "logm onLogin: " + eventType);
      
      // Only the word Success, in any case, counts as success; any other event type clears the
      // flag and broadcasts false.
      if (eventType.equalsIgnoreCase("Success")) {
        a_2 lcs = a_2.a();
        if (lcs != null) {
          String cookie = loginAccountManager.getCookie();
          // Cuts the NID_SES entry out of the cookie string, from its name to the next semicolon
          // or the end. For "A=1; NID_SES=xyz; B=2": startPos is 5, endPos is 16, sessionValues is
          // "NID_SES=xyz", and the pair is split at the first '=' into "NID_SES" and "xyz".
          int startPos = cookie.indexOf("NID_SES=");
          if (startPos >= 0) {
            int endPos = 0;
            if (cookie.indexOf(";", startPos) < 0) {
              endPos = cookie.length();
            }else {
              endPos = cookie.indexOf(";", startPos);
            }
            
            String sessionValues = cookie.substring(startPos, endPos);
            lcs.a(sessionValues.substring(0, sessionValues.indexOf("=")),
                  sessionValues.substring(sessionValues.indexOf("=") + 1));
            
            ActivityStack.getInstance().update(a_2.a().b());
          }
        }
        
        // The application context here is this Controller, so the cast reads the same
        // loginAccountManager field.
        LoginAccountManager loginMg = ((Controller)getApplicationContext()).loginAccountManager;
        AppErrorLog.setUser(Controller.this.getApplicationContext(), loginMg.getUserId());        
        // The login is over, also for a screen with no login receiver (the album, the preview).
        loginState.setLoggingIn(Boolean.valueOf(false));
        broadcastLoginResult(true);
      }else {
        loginState.setLoggingIn(Boolean.valueOf(false));
        broadcastLoginResult(false);
      }
    }

    public final void onLogout(String reason) {
      Logger.info("Controller", "logm onLogout: " + reason);
      // Clears both login flags, resets AppConstants with that path, clears the session value,
      // switches the error-log user to "Guest" and broadcasts the reason.
      loginState.setLoginFlag(false);
      loginState.setLoggedIn(false);
      AppConstants.reset("/SnapStudio/");
      
      a_2 lcs = a_2.a();
      if (lcs != null) {
        lcs.a("NID_SES", null);
      }
      
      AppErrorLog.setUser(Controller.this.getApplicationContext(), "Guest");      
      broadcastLogoutMessage(reason);
      // An empty string replaces the value given to ActivityStack on login.
      ActivityStack.getInstance().update("");
    }
  };

	public void onConfigurationChanged(Configuration conf) {
		// The base handler runs only when the stored locale is null or equal to the new
		// configuration's locale; a different locale returns early.
		if ((Controller.locale != null) && (!Controller.locale.equals(conf.locale))) {
			return;
		}
		super.onConfigurationChanged(conf);
	}
	
	public static Controller getInstance() {
		return instance;
	}
	
	public final void setCurrentActivity(BaseActivity activity) {
	  currentActivity = activity;
	}
	
	/**
	 * Reads the shared fields and calls BaseActivity.emptyHook; no state changes here.
	 */
	public final void onActivityCreated() {
	  BaseActivity activity = this.currentActivity;
	  Object nextScreenData2 = nextScreenData;
	  Object responseData2 = responseData;
	  BaseActivity.emptyHook();
	  Logger.verbose("Controller", "onActivityCreated");
	}
	
	/**
	 * performAction sets this field to null at once, so only a value set after performAction
	 * returns and before its message is handled reaches showCommonError.
	 */
	public final void setNextScreenData(Object obj) {
	  nextScreenData = obj;
	}

	/**
	 * Records the target, clears nextScreenData and txData, and posts a ResponseInfo with code
	 * 1000. The screen change happens later, when responseHandler processes the message, and not
	 * inside this call.
	 */
	public final void performAction(Class<? extends Activity> tClass) {
		Logger.verbose("Controller", "Controller::performAction=> targetClass: " + tClass);
	    targetActivityClass = tClass;
	    txData = nextScreenData = null;
	    ResponseInfo info = new ResponseInfo();
	    info.resultCode = 1000;
	    Message msg = new Message(); 
	    msg.obj = info;
	    Logger.info("Controller", "2 handleResponse...currentActivity : " + this.currentActivity);
	    this.responseHandler.sendMessage(msg);
	    Logger.info("Controller", "handleResponse after...2" + this.responseHandler.toString());
	}	
	
	public static void doNothing() {
		
	}
	
	/**
	 * A Handler built without a looper argument binds to the looper of the thread that constructs
	 * this Application.
	 */
	private Handler responseHandler = new Handler() {
	    public final void handleMessage(Message msg) {
	    	Logger.info("Controller", "3 handleMessage...");
	    	Logger.info("Controller", "Start Process Response...");
	        Object obj = msg.obj;
	        if (obj instanceof ResponseInfo) {
	        	ResponseInfo resInfo = (ResponseInfo)obj;
	        	boolean updateData = false;
          
	        	// Code 1000 takes the success path; every other code goes to the error branch
	        	// below.
	        	if (resInfo.resultCode == 1000) {
	        		responseData = resInfo.responseData;

	        		if (responseData instanceof Object[]) {
	        			Object[] datas = (Object[])responseData;
	        			// A two-element array whose first item is a Bitmap marks an update, so no
	        			// new activity is started even when the target class differs.
	        			updateData = (datas.length == 2)  && (datas[0] instanceof Bitmap);
	        			if (updateData) {
	        				Logger.warn("Controller", "responeseData Bitmap");
	        			}
	        		}
	        	
	        	if(targetActivityClass == null){
	        	  Logger.warn("Controller", "targetActivityClass is null, ingonre it");
	        	  
	        	}else {
	        	  // A different class, or no current activity, means starting a new screen.
	        	  // Starting also needs a current activity that is not stopped, so with no current
	        	  // activity nothing is started.
	        	  if(currentActivity == null || currentActivity.getClass() != targetActivityClass) {//Start new Activity
                if(!updateData) {
                  Logger.info("Controller", "1 start new activity.... >>" + targetActivityClass);
                  
                  if (currentActivity != null && !currentActivity.isStopped()) {
                    Class<? extends Activity> targetActivityClass2 = targetActivityClass;
                    if (targetActivityClass2 != null) {
                      Intent intent = new Intent(currentActivity, targetActivityClass2);
                      // Exceptions from startActivity are printed and then swallowed, so the
                      // handler keeps running.
                      try {
                        Logger.info("Controller", "doStartActivity!! = " + currentActivity + ", current intent" + intent);
                        currentActivity.startActivity(intent);
                      }catch(Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                    Logger.info("Controller", "2 start new activity.... >>" + targetActivityClass);
                  }
                }
              }else {//Update Current Activity
                Serializable data = resInfo.responseData;
                Logger.verbose("Controller", "updateCurrentActivity: " + currentActivity.toString());
                if (currentActivity != null) {
                  currentActivity.onUpdate(data);
                }
              }
	        	}
	        	
	        	} else {
	        	  Logger.warn("Controller", "Erorr was occured, CODE="+resInfo.resultCode);
	        	  
	        	  // With no response data, nextScreenData is passed as the error context and
	        	  // txData is null.
	        	  if(resInfo.responseData == null) {//responseData is null
	        		  Logger.warn("Controller", "resInfo.responseData is null");
	        		  
	        		  Object context = nextScreenData;
	        		  
	        		  Logger.debug("Controller", "common errorCode" + resInfo.resultCode);
	        		  Logger.debug("Controller", "common nextscreenData" + nextScreenData);
	        		  Logger.debug("Controller", "common txData");
	        		  Logger.debug("Controller", "common responseData" + resInfo.responseData);
	        		  
	        		  currentActivity.showCommonError(resInfo.resultCode, context, null, resInfo.responseData);
	        		  
	        	  }else{//responseData is not null
	        		  // With response data, the target is cleared and showCommonError receives the
	        		  // response's own txData.
	        		  targetActivityClass = null;
	        		  Logger.warn("Controller", "currentActivity: " + currentActivity.getClass());
	        		  
	        		  currentActivity.showCommonError(resInfo.resultCode, nextScreenData, resInfo.txData, resInfo.responseData);
	        	  }
	        	}
	        }
	    }
	};
	
	private BackupListViewActivity backupLV;
	public final void setBackupListActivity(BackupListViewActivity activity) {
		backupLV = activity;
	}
	
	// access-ordered LRU cache holding at most 10 entries
	private final HashMap<String, ServiceResponse> xmlBeanCache  = new LinkedHashMap<String, ServiceResponse>(5, 0.75f, true) {
	    @Override
	    protected boolean removeEldestEntry(Map.Entry<String, ServiceResponse> eldest) {
	        return size() > 10;
	    };
	};
	/**
	 * Null beans are not stored, so a null from getXmlBean always means the URL is absent. Access
	 * to the map is synchronized on the map itself.
	 */
	public final void putXmlBean(String url, ServiceResponse xmlBean) {
	    if(xmlBean != null) {
	        synchronized (xmlBeanCache) {
	            xmlBeanCache.put(url, xmlBean);
	        }
	    }
	}
	/**
	 * On a hit the entry is removed and put back, which leaves it as the most recently used entry;
	 * on a miss it returns null.
	 */
	public final ServiceResponse getXmlBean(String url) {
	    synchronized (xmlBeanCache) {
	        ServiceResponse response = xmlBeanCache.get(url);
	        if (response != null) {
	            xmlBeanCache.remove(url);
	            xmlBeanCache.put(url, response);
	            return response;
	        }
	    }

	    return null;
	}
	
	private int defaultTimeout = 160000;
	private int defaultRequestCode = 19764;
	/**
	 * Only logs after the base call; neither cache is trimmed here.
	 */
	public void onLowMemory() {
	    super.onLowMemory();
	    Logger.info("Controller", "Low-Memory");
	}
}
