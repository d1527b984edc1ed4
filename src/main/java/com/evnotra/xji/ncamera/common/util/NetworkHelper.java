/*
 * Answers connectivity questions through one process-wide wrapper around ConnectivityManager.
 * getInstance builds it on the first call from that call's context and ignores any context passed
 * later. isNetworkAvailable combines three per-type checks, while getCurrentBearer asks the system
 * for the active network instead.
 */
package com.evnotra.xji.ncamera.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/***************************************************************************
 * File : NetworkHelper.java <br>
 * Description : class of network helper  <br>
 ***************************************************************************/

public final class NetworkHelper {
    /***************************************************************************
     * MEMBER VARIABLE SECTION
     **************************************************************************/
    private final ConnectivityManager connectivityManager;
    
    /**
     * Created on the first getInstance call. getInstance is synchronized, so two threads cannot
     * build two instances.
     */
    private static NetworkHelper instance;
    
    /***************************************************************************
     * FUNCTION SECTION
     **************************************************************************/
    private NetworkHelper(final Context context) {
        // The context is used only here; afterwards the helper holds just the system service.
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    public static synchronized NetworkHelper getInstance(final Context context) {
        if (null == instance) {
            instance = new NetworkHelper(context);
        }
        return instance;
    }
    
    public final boolean isNetworkAvailable() {
        // True if Wi-Fi, mobile or WiMAX reports connected, and the checks stop at the first true.
        return isWifiConnected() || isMobileConnected() || isWimaxConnected();
    }
    
    /**
     * The connected network the app would use now, or null when there is none.
     */
    public final NetworkInfo getCurrentBearer() {
        final NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // An active network that is still connecting or is disconnected counts as none.
        return null != networkInfo && networkInfo.isConnected() ? networkInfo : null;
    }

    public final boolean isWifiConnected() {
        final NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // getNetworkInfo gives null for a type the device lacks, which reads as not connected. The
        // mobile and WiMAX checks handle null the same way.
        return null == networkInfo ? false : networkInfo.isConnected();
    }
    
    public final boolean isMobileConnected() {
        final NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        return null == networkInfo ? false : networkInfo.isConnected();
    }
    
    public final boolean isWimaxConnected() {
        final NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        
        return null == networkInfo ? false : networkInfo.isConnected();
    }
    
}
