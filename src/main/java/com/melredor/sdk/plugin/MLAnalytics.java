/*
 * Singleton that reports a logout event through EventUtils only when ML_TOUTIAO was enabled at
 * init; unlike ManweiActivityCallback, it does not check the phone-state permission.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLSDK;
import com.ss.android.common.lib.EventUtils;

/**
 * 数据统计：接入头条统计时上报
 */
public class MLAnalytics {

	private static MLAnalytics instance;

	private MLAnalytics() {
	}

	public static MLAnalytics getInstance() {
		if (instance == null)
			instance = new MLAnalytics();
		return instance;
	}

	public void logout() {
		if (MLSDK.isContainTouTiao) {
			// Sends MLSDK.channle, which is null before init.
			EventUtils.setLogout(MLSDK.channle);
		}
	}
}
