/*
 * A first-step share picker that checks the same EXTRA_INTENT and EXTRA_INITIAL_INTENTS extras as
 * the full chooser and fills a grid from ShareChooserAdapter. When a target in a known package is
 * tapped, it records a click code for that package, then launches the chosen Intent. If the
 * adapter has no entries, or the user picks "share another", the activity redirects its own launch
 * Intent to CustomShareChooserActivity, starts it and finishes, so the extras go along unchanged.
 * Between onStart and onStop it listens for login and logout broadcasts. onActivityResult copies
 * login state into AccountData and then launches pendingIntent, which holds the last grid
 * selection.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nhn.android.naver.login.LoginAccountManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.ShareSettings;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public class InitShareChooserActivity extends BaseActivity {
    private static final String TAG = InitShareChooserActivity.class.getSimpleName();
    GridView gridView;
    ImageView eventButton;
    ShareChooserAdapter adapter;
    /**
     * Loaded in onCreate before the extras are checked, so it is set even when the activity
     * finishes early.
     */
    ShareSettings shareSettings;

    private IntentFilter logoutFilter;
    private IntentFilter loginFilter;
    private LoginEventReceiver loginReceiver;

    /**
     * On logout this does the same as the full chooser: it stops backups through the bound
     * service, then resets the storage directory.
     */
    LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onLoginStateChanged() {

        }

        @Override
        public void onLoggedOut() {
            try {
                // serviceBinder comes from the binding started in onCreate. A RemoteException is
                // only printed, and the directory reset still runs.
                serviceBinder.stopNDriveBackupsAndClear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            AppConstants.setStorageDirectory("/PixelBox/");
        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindNCService();
        setContentView(R.layout.layout_init_share_activity);

        shareSettings = SettingsManager.getInstance(this).getShareSettings();

        Intent intent = getIntent();
        Parcelable targetExtra = intent.getParcelableExtra(Intent.EXTRA_INTENT);

        if (!(targetExtra instanceof Intent)) {
            // This shouldn't happen.  The Intent payload is corrupt.
            finish();
            return;
        }
        Intent target = (Intent) targetExtra;

        CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);

        if (title == null) {
            title = getResources().getText(R.string.share);
        }

        // Every element must be an Intent. A single bad element finishes the activity and the
        // whole array is discarded.
        Parcelable[] pa = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent[] initialIntents = null;

        if (pa != null) {
            initialIntents = new Intent[pa.length];
            for (int i = 0; i < pa.length; i++) {
                if (!(pa[i] instanceof Intent)) {
                    // Malformed intent
                    finish();
                    return;
                }
                initialIntents[i] = (Intent) pa[i];
            }
        }

        adapter = new ShareChooserAdapter(this, target, initialIntents);
        // The count picks the path. With zero entries the grid is never set up and control goes
        // straight to the full chooser; otherwise the grid is wired up.
        int count = adapter.getCount();

        if(count==0) {
            hideProgress();
        } else {
            gridView = (GridView) findViewById(R.id.init_share_list);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped Intent is kept in the field that onActivityResult starts after a
                    // successful login result.
                    pendingIntent = adapter.getIntent(position);
                    // report which share target was picked
                    if(pendingIntent!=null
                            && pendingIntent.getComponent()!=null
                            && pendingIntent.getComponent().getPackageName()!=null) {
                        // Only the package of an explicit component is compared. An Intent without
                        // a component sends no click but is still started below.
                        String packageName = pendingIntent.getComponent().getPackageName();
                        // Each of the nine package names listed below, matched exactly and
                        // case-sensitively, maps to one shr.* code. Any other package leaves this
                        // string empty, so no click is sent.
                        String shareLogOption = "";
                        if(packageName.equals("jp.naver.line.android")) {
                            shareLogOption = "shr.line";
                        } else if(packageName.equals("com.kakao.talk")) {
                            shareLogOption = "shr.catalk";
                        } else if(packageName.equals("com.nhn.android.band")) {
                            shareLogOption = "shr.band";
                        } else if(packageName.equals("com.nhn.android.blog")) {
                            shareLogOption = "shr.blog";
                        } else if(packageName.equals("com.nhn.android.navercafe")) {
                            shareLogOption = "shr.cafe";
                        } else if(packageName.equals("com.facebook.katana")) {
                            shareLogOption = "shr.fb";
                        } else if(packageName.equals("com.twitter.android")) {
                            shareLogOption = "shr.tw";
                        } else if(packageName.equals("com.nhn.android.me2day")) {
                            shareLogOption = "shr.me2";
                        } else if(packageName.equals("com.kakao.story")) {
                            shareLogOption = "shr.castory";
                        }
                        if(!TextUtils.isEmpty(shareLogOption))
                            DataManager.getInstance().sendClick(shareLogOption);
                    }
                    // The Intent is started whether or not a click code was sent. startIntent
                    // drops a null Intent.
                    startIntent(pendingIntent);
                }
            });
            gridView.setAdapter(adapter);
            // ColorDrawable(0) is fully transparent, so pressing a cell shows no selector
            // highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setEmptyView(findViewById(R.id.init_share_empty));

            eventButton = (ImageView) findViewById(R.id.init_share_event_btn);
            // The button is hidden here and again on every onResume.
            eventButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
        loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
        loginReceiver = new LoginEventReceiver();
        loginReceiver.setListener(loginListener);
        // One receiver is registered under two filters, so the single unregisterReceiver call in
        // onStop removes both.
        registerReceiver(loginReceiver, logoutFilter);
        registerReceiver(loginReceiver, loginFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        findViewById(R.id.init_share_event_btn).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        loginReceiver.setListener(null);
        unregisterReceiver(loginReceiver);
    }

    protected final void startIntent(Intent intent) {
        if (intent != null) {
            startActivity(intent);
        }
    }

    Intent pendingIntent;

    public void onEventClick(View v) {
        // This only warns with a toast when the network is unavailable. With a connection it does
        // nothing further.
        if(!NetworkHelper.getInstance(this).isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.NETWORK_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
        }
    }

    public void onShareAnother(View v) {
        // Records the shr.another click, then hands off to the full chooser through hideProgress.
        DataManager.getInstance().sendClick("shr.another");
        hideProgress();
    }

    // hands the share intent over to the full share list
    private void hideProgress() {
            // The activity's own launch Intent is reused, so EXTRA_INTENT, EXTRA_TITLE and
            // EXTRA_INITIAL_INTENTS reach CustomShareChooserActivity unchanged. setComponent only
            // makes it explicit for that class in this app's package.
            Intent intent = getIntent();
            intent.setComponent(new ComponentName(getApplication().getPackageName(), CustomShareChooserActivity.class.getName()));
            startActivity(intent);
            // Finishing right after the start removes this picker from the back stack, so
            // returning from the full chooser does not show it again.
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AccountData accountData = ((DataManager) DataManager.getInstance()).getSettings().getAccountData();
        CacheData cacheData = ((DataManager) DataManager.getInstance()).getSettings().getCacheData();

        Controller c = (Controller) getApplicationContext();

        if (c != null) {
            LoginAccountManager loginAccountManager = c.loginAccountManager;


            // The flow matches the in-app browser's handling of codes 3 and 4. Here pendingIntent
            // is the grid item tapped last, so a successful result opens that share target and
            // closes the picker.
            if (requestCode == 4 || requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    Logger.log(TAG, "broadcast BASEACTIVITY onActivityResult login");
                    accountData.setUserId(loginAccountManager.getUserId());
                    accountData.setAutoLogin(loginAccountManager.isAutoLogin());
                    accountData.setCookie(loginAccountManager.getCookie());
                    accountData.setLoggedIn(true);

                    if (c.getXmlBean(loginAccountManager.getUserId()) == null) {
                        Logger.log(TAG, "==> login id not cached");
                        cacheData.setCached(false);
                    }
                    Logger.log("login1", "login ok");

                    if(pendingIntent!=null) {
                        startActivity(pendingIntent);
                    }
                    finish();
                } else {
                    Logger.log("login1", "login not ok");
                }
            } else if(requestCode == 5) {
                Logger.log(TAG, "broadcast BASEACTIVITY onActivityResult logout");
                if(DataManager.isReady()) {
                    // The ids are compared ignoring case. When they match, nothing is updated and
                    // the picker stays open.
                    if(!accountData.getUserId().equalsIgnoreCase(loginAccountManager.getUserId())) {
                        accountData.setUserId(loginAccountManager.getUserId());
                        accountData.setAutoLogin(loginAccountManager.isAutoLogin());
                        accountData.setCookie(loginAccountManager.getCookie());
                        accountData.setLoggedIn(true);
                        // This branch also resets the storage directory, which the code 3/4 path
                        // does not do.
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
            // Reached only when c is non-null, after either branch above has run.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onShareCloseClick(View view) {
        // Records the shr.cancel click, then closes without starting any target.
        DataManager.getInstance().sendClick("shr.cancel");
        finish();
    }
}
