/*
 * Reads the active network from ConnectivityManager and reduces it to one int code: wifi, a mobile
 * generation chosen from the radio subtype, or unknown. A null context, a missing service, a
 * refused permission, no network or a disconnected one, any other transport and any unlisted
 * subtype all end at TYPE_UNKNOWN instead of throwing.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Kind of the active network, in the codes AdAnalyticsEvent.setNetwork reads: 16 wifi,
 * 1/2/3/4 = 2G/3G/4G/5G on a mobile network, 0 unknown or no network.
 */
public final class NetworkUtils {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_5G = 4;
    public static final int TYPE_WIFI = 16;

    private NetworkUtils() {
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return TYPE_UNKNOWN;
        }
        NetworkInfo info;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated like having no active network, so it falls
            // through to the unknown check below.
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the type cannot be read.
            return TYPE_UNKNOWN;
        }
        // An active network that is not connected yet reports unknown, not its transport.
        if (info == null || !info.isConnected()) {
            return TYPE_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Other transports, such as Ethernet, get TYPE_UNKNOWN rather than a mobile generation.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        // The subtype decides the generation. For example, HSPAP gives TYPE_3G (2) and LTE gives
        // TYPE_4G (3).
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G, alongside LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            // Any subtype not listed above, NETWORK_TYPE_UNKNOWN included, reports 0.
            default:
                return TYPE_UNKNOWN;
        }
    }
}
