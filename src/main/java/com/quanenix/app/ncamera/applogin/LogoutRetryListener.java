/*
 * Retry callback for the logout confirm path: on a connected result it rechecks connectivity with
 * a fresh listener and removes the dialog's stored account id when that check returns true.
 */
package com.quanenix.app.ncamera.applogin;

import com.nhn.android.naver.login.LoginAccountManager;
import com.nhn.android.naver.login.NetworkState;

final class LogoutRetryListener
  implements NetworkState.RetryListener {
  
    final LogoutDialog dialog;

    LogoutRetryListener(LogoutDialog logoutDialog) {
        this.dialog = logoutDialog;
    }
    
    @Override
    public final void onResult(boolean connected) {
        if (connected) {
            if (NetworkState.checkConnectivity(this.dialog.context, true, new LogoutRetryListener(this.dialog))) {
                LoginAccountManager.getBaseInstance().removeSharedAccount(this.dialog.accountId);
            }
        }
    }
}
