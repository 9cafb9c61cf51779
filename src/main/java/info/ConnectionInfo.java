/*
 * Reads the device's network and SIM state once and keeps the results as text fields for the
 * AppStarted event. Snapshot's static initializer runs on the first access to any of its fields,
 * so every value describes that moment and never changes for the life of the process. AppContext
 * must already hold a context by then.
 */
package info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import core.AppContext;

/**
 * The connection, as the AppStarted event reports it. Cell values are null without a SIM.
 */
public final class ConnectionInfo {

    /** Read once, when first used. */
    public static final class Snapshot {
        public static final String networkType;
        public static final String networkCountry;
        public static final String cellType;
        public static final String cellCarrier;
        public static final String cellCountry;
        public static final String cellRoaming;

        static {
            // Every value below is computed in this one block, so reading any single field also
            // fills all the others.
            Context context = AppContext.getContext();
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives "none". Wi-Fi gives "wifi",
            // and any other connected type is reported as "cellular".
            networkType = network == null || !network.isConnected() ? "none"
                    : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SIM counts only in the READY state. When the service is missing or the SIM is
            // absent, locked or not ready, all five cell fields stay null.
            boolean sim = phone != null && phone.getSimState() == TelephonyManager.SIM_STATE_READY;
            networkCountry = sim ? phone.getNetworkCountryIso() : null;
            // The numeric phone type constant, kept as its decimal text.
            cellType = sim ? String.valueOf(phone.getPhoneType()) : null;
            cellCarrier = sim ? phone.getNetworkOperatorName() : null;
            cellCountry = sim ? phone.getSimCountryIso() : null;
            // Holds "true" or "false" as text.
            cellRoaming = sim ? String.valueOf(phone.isNetworkRoaming()) : null;
        }
    }
}
