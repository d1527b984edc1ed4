/* Stand-in for the sign-in SDK (com.nhn.android.naver.login): its network check. */
package com.nhn.android.naver.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {

    /** Told the outcome of a check that the user asked to repeat. */
    public interface RetryListener {
        void onResult(boolean connected);
    }

    private NetworkState() {
    }

    /** Whether a network is connected now. The SDK would offer a retry dialog when none is. */
    public static boolean checkConnectivity(Context context, boolean showDialog, RetryListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
