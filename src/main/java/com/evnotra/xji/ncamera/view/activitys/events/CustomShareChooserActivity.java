/*
 * Shows a list of share targets for the Intent carried in EXTRA_INTENT and starts the entry the
 * user taps. CustomShareAdapter builds the list from that target plus any EXTRA_INITIAL_INTENTS.
 * onCreate checks both extras and finishes without showing anything if either is not an Intent.
 * Between onStart and onStop a LoginEventReceiver is registered for two login broadcast actions.
 * On logout its callback asks the bound service to stop backups and clear, then resets the storage
 * directory; bindNCService runs in onCreate, before onStart registers the receiver.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public class CustomShareChooserActivity extends BaseActivity {
    private static final String TAG = CustomShareChooserActivity.class.getSimpleName();
    ListView shareList;
    CustomShareAdapter adapter;
    private IntentFilter logoutFilter;
    private IntentFilter loginFilter;
    private LoginEventReceiver loginReceiver;

    /**
     * The receiver holds this callback only while the activity is started, because onStop sets its
     * listener to null before unregistering.
     */
    LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onLoginStateChanged() {

        }

        @Override
        public void onLoggedOut() {
            try {
                // If the service call throws RemoteException, only the stack trace is printed and
                // the storage directory is still reset below.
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
        setContentView(R.layout.layout_custom_share_activity);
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

        // This extra is optional: when it is absent, initialIntents stays null and the adapter
        // receives null.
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

        // Taps read the Intent at a position back through adapter.getIntent, so the list order and
        // the click handler depend on the same adapter.
        adapter = new CustomShareAdapter(this, target, initialIntents);
        int count = adapter.getCount();

        shareList = (ListView) findViewById(R.id.custom_share_list);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // startIntent ignores a null result, so tapping a row with no Intent does nothing.
                Intent intent = adapter.getIntent(position);
                startIntent(intent);
            }
        });
        shareList.setDivider(new ColorDrawable(-2500135));
        shareList.setDividerHeight(1);
        shareList.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
        loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
        loginReceiver = new LoginEventReceiver();
        loginReceiver.setListener(loginListener);
        // The same receiver object is registered under both filters, so the single
        // unregisterReceiver call in onStop removes both registrations.
        registerReceiver(loginReceiver, logoutFilter);
        registerReceiver(loginReceiver, loginFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loginReceiver.setListener(null);
        unregisterReceiver(loginReceiver);
    }

    /**
     * This is the null-checked launch used by the list click handler.
     */
    protected final void startIntent(Intent intent) {
        if (intent != null)
            startActivity(intent);
    }

}
