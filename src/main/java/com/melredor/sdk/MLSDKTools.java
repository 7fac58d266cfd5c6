/*
 * Static device helpers: a connectivity check, a stable UUID derived from ANDROID_ID, and the
 * Wi-Fi MAC address.
 */
package com.melredor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

public class MLSDKTools {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is false.
		return info != null && info.isConnected();
	}

	// 由ANDROID_ID生成的设备UUID
	public static String getAndroidUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes builds an MD5-based type 3 UUID, so the same ANDROID_ID always yields
		// the same string; a null id is hashed as the text "null".
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
	}

	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// Null connection info gives ""; otherwise the platform's MAC value is returned unchanged.
		return info == null ? "" : info.getMacAddress();
	}
}
