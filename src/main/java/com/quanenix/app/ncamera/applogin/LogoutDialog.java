/*
 * Shows a non-cancelable logout confirmation whose LogoutSelectView checkbox decides whether the
 * shared account is also removed. show stores the account id, builds the dialog and wires the
 * confirm button, which first asks NetworkState for connectivity. When a handler is assigned, the
 * outcome goes to it as a message; otherwise any removal happens here. The back-key listener and
 * LogoutRetryListener both read this object's context and accountId fields.
 */
package com.quanenix.app.ncamera.applogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nhn.android.naver.login.LoginAccountManager;
import com.nhn.android.naver.login.NetworkState;

public final class LogoutDialog {
    String accountId = null;
    Context context = null;
    LogoutSelectView checkBoxView = null;

    /**
     * Optional; when null, show installs no key listener and confirm removes the account directly
     * instead of posting a message.
     */
    Handler handler = null;

    // 다이얼로그 선언
    AlertDialog.Builder dialogBuilder = null;
    
    public LogoutDialog(Context context) {
        this.context = context;
    }

    public final void show(final String account) {
        this.accountId = account;

        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle("알림");

        checkBoxView = new LogoutSelectView(this, this.context);
        dialogBuilder.setView(checkBoxView);

        if (handler != null) {
            dialogBuilder.setOnKeyListener(keyListener);
        }

        // Back cannot cancel the dialog by itself, so back only closes it through keyListener,
        // which exists only when a handler is set.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
          
          @Override
          public final void onClick(final DialogInterface dialog, int i) {
                // When this check returns false, the listener runs later: on a connected result it
                // checks again and removes the stored account, without reading the checkbox or
                // dismissing the dialog.
                if (NetworkState.checkConnectivity(context, true, new NetworkState.RetryListener() {
                    
                    @Override
                    public final void onResult(boolean connected) {
                        if (connected) {
                            if (NetworkState.checkConnectivity(LogoutDialog.this.context, true, new LogoutRetryListener(LogoutDialog.this))) {
                                LoginAccountManager.getBaseInstance().removeSharedAccount(LogoutDialog.this.accountId);
                            }
                        }
                    }
                })) {
                    boolean chk = checkBoxView.deleteCheckBox.isChecked();
                    if (handler != null) {
                        // Sends 200 when the box is checked and 100 when not, leaving any removal
                        // to the handler.
                        handler.sendEmptyMessage(chk ? 200 : 100);
                    } else {
                        if (chk) {
                            LoginAccountManager.getBaseInstance().removeSharedAccount(account);
                        }
                    }
                    dialog.dismiss();
                    if (chk) {
                        Toast.makeText(LogoutDialog.this.context, "간편 로그인 아이디가 삭제되었습니다. '간편 로그인하기'로 이용중인 모든 앱은 로그아웃 됩니다.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        dialogBuilder.show();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
      
      @Override
      public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent) {
            // Acts once per press on ACTION_DOWN; returning false leaves the event unconsumed.
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    LoginAccountManager.getBaseInstance().requestLogout();
                    arg0.dismiss();
                }
            }
            return false;
        }
    };
}
