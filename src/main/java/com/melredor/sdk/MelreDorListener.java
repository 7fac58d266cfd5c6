/*
 * The game registers this through MLSDK.setSDKListener. MLSDK calls onInitResult and onAuthResult
 * through runOnMainThread, while onLoginResult runs on whatever thread the channel used.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * 游戏接收SDK回调的接口
 */
public interface MelreDorListener {

	/**
	 * The returned Bitmap passes through MLSDK.onBitmap unchanged.
	 */
	Bitmap onBitmap();

	void onCustomData(String extension);

	void onSwitchAccount(Map extraData);

	void onSwitchAccount();

	void onInitResult(MLInitResult initResult);

	void onLogout();

	/**
	 * Codes used in the code here: 2 init fail, 5 login fail, 8 logout, 11 order or pay fail.
	 */
	void onResult(int code, String message);

	void onPayResult(MLPayResult payResult);

	void onLoginResult(Map loginResult);

	void onScreenCapturer(IScreenCapturerCallBack callBack);

	void onAuthResult(MelreDorToken gameToken);
}
