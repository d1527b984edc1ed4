/* Stand-in for the sign-in SDK's account manager (com.nhn.android.naver.login). No sign-in
 * service is reached: the manager stays signed out until code signs in through login(), and it
 * tells its listeners what the SDK would (onLoginStarted then onLoginEvent("Success"), onLogout). */
package com.nhn.android.naver.login;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginAccountManager {

    public enum LoginType {
        NormalLogin, SimpleLogin
    }

    private static final LoginAccountManager instance = new LoginAccountManager();

    private final List<LoginEventListener> listeners = new ArrayList<LoginEventListener>();
    private final List<String> accounts = new ArrayList<String>();
    private String userId;
    private String cookie;
    private boolean autoLogin;
    private LoginType loginType = LoginType.NormalLogin;

    public static LoginAccountManager getBaseInstance() {
        return instance;
    }

    /** Starts the SDK for an application: signed out, with no listeners yet. */
    public void init(Context context, String appId) {
        listeners.clear();
        accounts.clear();
        userId = null;
        cookie = null;
    }

    public void addListener(LoginEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Signs in userId. Both values must be non-empty; the stand-in checks no password. The
     * account is kept for the simple login.
     */
    public boolean login(String id, String password, boolean auto, LoginType type) {
        for (LoginEventListener listener : new ArrayList<LoginEventListener>(listeners)) {
            listener.onLoginStarted(type.ordinal());
        }
        boolean ok = id != null && id.length() > 0 && password != null && password.length() > 0;
        if (ok) {
            userId = id;
            autoLogin = auto;
            loginType = type;
            cookie = "NID_AUT=" + id + "; NID_SES=" + UUID.randomUUID().toString().replace("-", "");
            if (!accounts.contains(id)) {
                accounts.add(id);
            }
        }
        for (LoginEventListener listener : new ArrayList<LoginEventListener>(listeners)) {
            listener.onLoginEvent(ok ? "Success" : "Fail");
        }
        return ok;
    }

    /** Tells the listeners the current state again. */
    public void checkLoginStatus() {
        if (userId != null) {
            for (LoginEventListener listener : new ArrayList<LoginEventListener>(listeners)) {
                listener.onLoginEvent("Success");
            }
        }
    }

    public void requestLogout() {
        logout("Logout");
    }

    private void logout(String reason) {
        if (userId == null) {
            return;
        }
        userId = null;
        cookie = null;
        for (LoginEventListener listener : new ArrayList<LoginEventListener>(listeners)) {
            listener.onLogout(reason);
        }
    }

    /** Forgets a stored account; removing the signed-in one signs out. */
    public void removeSharedAccount(String id) {
        accounts.remove(id);
        if (id != null && id.equals(userId)) {
            logout("RemovedAccount");
        }
    }

    public List<String> getAccountList() {
        return accounts;
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    /** null while signed out. */
    public String getUserId() {
        return userId;
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /** Ends the SDK's work for a closing screen; the stand-in keeps none. */
    public void finish() {
    }
}
