/*
 * Reads the application meta-data once in the constructor. The getters turn every stored value
 * into text, so integers and booleans written in the manifest read the same way as strings.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * SDK配置：读取AndroidManifest.xml中application的meta-data
 */
public class MLSDKParams {

	private final Bundle metaData;

	public MLSDKParams(Context context) {
		Bundle data = null;
		try {
			data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MLSDK", "no application info: " + e.getMessage());
		}
		// A null bundle is replaced with an empty one, so a missing key gives null instead of an
		// exception here.
		metaData = data == null ? new Bundle() : data;
	}

	// aapt把数字和布尔值存为对应类型，这里统一按文本读出
	public String getString(String key) {
		Object value = metaData.get(key);
		// An integer 1001 stored as Integer comes back as "1001"; a missing key returns null.
		return value == null ? null : String.valueOf(value);
	}

	public int getInt(String key) {
		// A missing key passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt(getString(key));
	}

	public boolean getBoolean(String key) {
		// True only for the text "true" in any letter case; a missing key gives false.
		return Boolean.parseBoolean(getString(key));
	}
}
