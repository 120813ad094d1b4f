/*
 * Wraps an Android NetworkInfo to report whether it is connected and what its type code is, giving
 * false or DISCONNECTED when the info is null or throws; getTypeString turns the mobile, WiMAX and
 * Wi-Fi type codes into short labels.
 */
package com.pelribex.printer.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
    private NetworkInfo networkInfo;

    /**
     * Returned by getConnectedType when there is no info or reading the type fails.
     */
    public static final int DISCONNECTED = -1;
    public static final String TYPE_MOBILE = "MOBILE";
    public static final String TYPE_WIFI = "WIFI";
    public static final String TYPE_WIMAX = "WIMAX";

    public NetworkStatus(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public boolean isConnected() {
        try {
            return this.networkInfo.isConnected();
        } catch (Exception e) {
            // A null networkInfo throws on the call above and lands here, so it reads as not
            // connected.
            return false;
        }
    }

    public int getConnectedType() {
        if (null == this.networkInfo) {
            return DISCONNECTED;
        }

        try {
            return this.networkInfo.getType();
        } catch (Exception e) {
            return DISCONNECTED;
        }
    }

    public String getTypeString(int netCondVal) {
        switch (netCondVal) {
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkStatus.TYPE_MOBILE;

            case ConnectivityManager.TYPE_WIMAX:
                return NetworkStatus.TYPE_WIMAX;

            case ConnectivityManager.TYPE_WIFI:
                return NetworkStatus.TYPE_WIFI;

            default:
                // Any other code, DISCONNECTED included, gives null.
                return null;
        }
    }
}
