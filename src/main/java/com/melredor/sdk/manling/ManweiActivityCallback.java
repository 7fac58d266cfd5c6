/*
 * Passes onResume and onPause to TeaAgent with MLSDK's activity. It does so only when the
 * phone-state permission was granted at init and ML_TOUTIAO is set; all other events fall back to
 * the empty adapter methods.
 */
package com.melredor.sdk.manling;

import com.melredor.sdk.MLActivityCallbackAdapter;
import com.melredor.sdk.MLSDK;
import com.ss.android.common.applog.TeaAgent;

/**
 * ManweiSDK的Activity回调：有权限并接入头条时统计onResume和onPause
 */
final class ManweiActivityCallback extends MLActivityCallbackAdapter {
	final ManweiSDK sdk;

	ManweiActivityCallback(ManweiSDK _sdk) {
		sdk = _sdk;
	}

	@Override
	public void onResume() {
		// Both flags are fixed after init, so resume and pause calls stay paired.
		if (MLSDK.isPermission && MLSDK.isContainTouTiao) {
			TeaAgent.onResume(MLSDK.getInstance().getContext());
		}
	}

	@Override
	public void onPause() {
		if (MLSDK.isPermission && MLSDK.isContainTouTiao) {
			TeaAgent.onPause(MLSDK.getInstance().getContext());
		}
	}
}
