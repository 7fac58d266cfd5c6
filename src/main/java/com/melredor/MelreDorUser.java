/*
 * Routes every user call to ManweiSDK when MLSDK.channle is exactly "Manwei" and to YSDK for any
 * other value, null included. The channel is read again on each call, so MLSDK.init has to set it
 * before these methods are used.
 */
package com.melredor;

import android.app.Activity;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.YSDK;
import com.melredor.sdk.manling.ManweiSDK;

/**
 * 用户接口：按ML_CHANNEL_SDK把调用交给渠道SDK（YSDK或Manwei）
 */
public class MelreDorUser {

	private static MelreDorUser instance;

	private MelreDorUser() {
	}

	public static MelreDorUser getInstance() {
		if (instance == null)
			instance = new MelreDorUser();
		return instance;
	}

	static boolean isManwei() {
		return "Manwei".equals(MLSDK.channle);
	}

	public void init(Activity activity, MLSDKParams params) {
		if (isManwei()) {
			ManweiSDK.getInstance().initSDK(activity, params);
		} else {
			YSDK.getInstance().initSDK(params);
		}
	}

	public void login() {
		if (isManwei()) {
			ManweiSDK.getInstance().login();
		} else {
			YSDK.getInstance().login();
		}
	}

	public void logout() {
		if (isManwei()) {
			ManweiSDK.getInstance().logout(1);
		} else {
			YSDK.getInstance().logout(1);
		}
	}

	public void switchLogin() {
		// Logs out through the channel first and only then tells the game listener about the
		// account switch.
		logout();
		MLSDK.getInstance().onSwitchAccount();
	}

	/**
	 * submitExtraData is always supported, "exit" only on Manwei and "showAccountCenter" only on
	 * other channels; a null method skips the first check and throws at method.equals.
	 */
	public boolean isSupport(String method) {
		if ("submitExtraData".equals(method)) {
			return true;
		}
		return method.equals(isManwei() ? "exit" : "showAccountCenter");
	}

	public void showAccountCenter() {
		// Matches isSupport: the account center exists only on the YSDK path.
		if (!isManwei()) {
			YSDK.getInstance().showAccount();
		}
	}

	public void submitExtraData(MLUserExtraData extraData) {
		if (isManwei()) {
			ManweiSDK.getInstance().submitExtraData(extraData);
		} else {
			YSDK.getInstance().submitExtendData(extraData);
		}
	}

	public void exit() {
		// On any channel but Manwei this does nothing.
		if (isManwei()) {
			ManweiSDK.getInstance().exit();
		}
	}
}
