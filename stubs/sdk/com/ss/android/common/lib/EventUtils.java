/* Stand-in for Toutiao's analytics events (see TeaAgent): it logs each event with its values. */
package com.ss.android.common.lib;

import android.util.Log;

/**
 * Unlike the analytics library, which reports events, this stub only writes one log line for each
 * call.
 */
public class EventUtils {
    private static final String TAG = "EventUtils";

    public static void setRegister(String method, boolean success) {
        Log.d(TAG, "register method=" + method + " success=" + success);
    }

    public static void setLogout(String method) {
        Log.d(TAG, "logout method=" + method);
    }

    public static void setAccessAcount(String type, boolean success) {
        Log.d(TAG, "accessAccount type=" + type + " success=" + success);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        Log.d(TAG, "purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel=" + channel
                + " currency=" + currency + " success=" + success + " amount=" + amount);
    }
}
