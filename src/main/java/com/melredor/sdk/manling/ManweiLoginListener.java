/*
 * Handles the account SDK login result. Success sets StateLogined, hands the raw response to
 * sdk.loginResponse, flattens the top-level JSON into a string map and passes it to
 * MLSDK.onLoginResult, which starts server auth. Failure moves back to StateInited and reports
 * code 5.
 */
package com.melredor.sdk.manling;

import android.util.Log;

import com.manling.account.MelreDor;
import com.melredor.sdk.MLSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号SDK的登录回调
 */
final class ManweiLoginListener implements MelreDor.LoginListener {
	final ManweiSDK sdk;

	ManweiLoginListener(ManweiSDK _sdk) {
		sdk = _sdk;
	}

	@Override
	public void onSuccess(String response) {
		// The state is set before forwarding, so code reached from the calls below already sees
		// StateLogined.
		sdk.state = SDKState.StateLogined;
		sdk.loginResponse(response);
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(response);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString turns numbers and nested values into text, so {"uid":123,"t":"ab"}
				// gives uid "123" and t "ab".
				map.put(key, json.optString(key));
			}
		} catch (JSONException e) {
			Log.e(sdk.tag, "login response: " + response);
		}
		MLSDK.getInstance().onLoginResult(map);
	}

	@Override
	public void onFailed(String msg) {
		sdk.state = SDKState.StateInited;
		MLSDK.getInstance().onResult(5, msg);
	}
}
