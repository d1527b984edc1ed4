/* Stand-in for the sign-in SDK (com.nhn.android.naver.login): what the account manager tells
 * the app about a login and a logout. */
package com.nhn.android.naver.login;

public interface LoginEventListener {
    void onLoginStarted(int loginType);

    /** "Success", or the reason the login failed. */
    void onLoginEvent(String eventType);

    void onLogout(String reason);
}
