/*
 * An in-app browser that installs a SchemeMatcher after the parent has set up and turns on
 * handleExternalLinks. The matcher sends links with four specific schemes to a market details page
 * for a matching package. The class also supplies the dialog for id 17 and handles results that
 * come back from login. On request code 3 or 4 with RESULT_OK, or on code 5 when the stored user
 * id differs from the login manager's, it copies the user id, auto-login flag and cookie into
 * AccountData. It then marks the cache as not cached if no XML bean exists for that user, launches
 * pendingIntent if it is set, and finishes.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.nhn.android.naver.login.LoginAccountManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;
import com.evnotra.xji.ncamera.view.activitys.SchemeMatcher;

public class EventAppBrowserImpl extends InAppBrowser {
    private static final String TAG = EventAppBrowserImpl.class.getSimpleName();


    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The matcher returns true only after it has launched the market page. Every other URI,
        // including a null, empty or scheme-less one, gives false.
        schemeMatcher = new SchemeMatcher() {

            @Override
            public boolean matches(Uri uri) {
                if(uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(uri.getScheme())) {
                    return false;
                }

                // Every scheme comparison below uses equalsIgnoreCase, so an upper-case form of a
                // listed scheme is redirected as well.
                String scheme = uri.getScheme();

                // line / kakaolink / bandapp / storylink: open the app's market page
                if("line".equalsIgnoreCase(scheme)
                        || "kakaolink".equalsIgnoreCase(scheme)
                        || "bandapp".equalsIgnoreCase(scheme)
                        || "storylink".equalsIgnoreCase(scheme)
                        ) {
                    Uri.Builder marketUrl = Uri.parse("market://details").buildUpon();
                    if("line".equalsIgnoreCase(scheme)) {
                        marketUrl.appendQueryParameter("id", "jp.naver.line.android");
                    } else if("kakaolink".equalsIgnoreCase(scheme)) {
                        marketUrl.appendQueryParameter("id", "com.kakao.talk");
                    } else if("bandapp".equalsIgnoreCase(scheme)) {
                        marketUrl.appendQueryParameter("id", "com.nhn.android.band");
                    } else if("storylink".equalsIgnoreCase(scheme)) {
                        marketUrl.appendQueryParameter("id", "com.kakao.story");
                    }

                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(marketUrl.build());
                    // FLAG_ACTIVITY_NEW_TASK launches the market page in a task of its own.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    return true;
                }
                return false;
            }

        };

        handleExternalLinks = true;

    }



    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // target app not installed
            case 17:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.dialog_not_install_app);
                // With a null listener, the positive button only dismisses the dialog.
                builder.setPositiveButton(R.string.dialog_mobileevent_common_positive, null);

                dialog = builder.create();
                break;
            default:
                // Every id other than 17 falls through to InAppBrowser's implementation.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both settings objects are read first, and every branch below shares them.
        AccountData accountData = ((DataManager) DataManager.getInstance()).getSettings().getAccountData();
        CacheData cacheData = ((DataManager) DataManager.getInstance()).getSettings().getCacheData();

        final Application app = getApplication();
        // When the application is not a Controller, c is null and the whole body is skipped,
        // including the call to super.
        Controller c = (app != null && app instanceof Controller) ?
                (Controller) app : null;

        if (c != null) {
            LoginAccountManager loginAccountManager = c.loginAccountManager;


            // Codes 3 and 4 are handled the same way. A result other than RESULT_OK only logs, and
            // the browser stays open.
            if (requestCode == 4 || requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    Logger.log(TAG, "broadcast BASEACTIVITY onActivityResult login");
                    accountData.setUserId(loginAccountManager.getUserId());
                    accountData.setAutoLogin(loginAccountManager.isAutoLogin());
                    accountData.setCookie(loginAccountManager.getCookie());
                    accountData.setLoggedIn(true);

                    // A null XML bean for the new user id sets the cache flag to false. This
                    // method never sets it to true.
                    if (c.getXmlBean(loginAccountManager.getUserId()) == null) {
                        Logger.log(TAG, "==> login id not cached");
                        cacheData.setCached(false);
                    }
                    Logger.log("login1", "login ok");

                    // pendingIntent is started before finish, so the next screen opens as this one
                    // closes.
                    if(pendingIntent!=null) {
                        startActivity(pendingIntent);
                    }
                    finish();
                } else {
                    Logger.log("login1", "login not ok");
                }
            } else if(requestCode == 5) {
                // Code 5 acts only when DataManager is ready and the ids differ ignoring case. For
                // example, a stored "abc" and a manager id "ABC" count as the same user, so
                // nothing changes and the browser stays open.
                Logger.log(TAG, "broadcast BASEACTIVITY onActivityResult logout");
                if(DataManager.isReady()) {
                    if(!accountData.getUserId().equalsIgnoreCase(loginAccountManager.getUserId())) {
                        accountData.setUserId(loginAccountManager.getUserId());
                        accountData.setAutoLogin(loginAccountManager.isAutoLogin());
                        accountData.setCookie(loginAccountManager.getCookie());
                        accountData.setLoggedIn(true);
                        // Unlike the code 3/4 path, this branch also resets the storage directory
                        // to /PixelBox/.
                        AppConstants.setStorageDirectory("/PixelBox/");
                        if (c.getXmlBean(loginAccountManager.getUserId()) == null) {
                            Logger.log(TAG, "==> login id not cached");
                            cacheData.setCached(false);
                        }

                        if(pendingIntent!=null) {
                            startActivity(pendingIntent);
                        }
                        finish();
                    }
                }
            }
            // This runs for every request code, but only inside the Controller check.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When it is non-null, this Intent is started just before finish in both login paths.
     */
    Intent pendingIntent;

}
