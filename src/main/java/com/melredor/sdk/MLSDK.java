/*
 * init reads manifest meta-data into MLSDKParams, records the phone-state permission and the
 * ML_TOUTIAO toggle, sets channle and starts the channel SDK. It then calls /init on a worker
 * thread and hands the raw reply to the listener on the main thread, storing publicKey when the
 * result is 200. onLoginResult forwards a channel login, calls /auth in the background and stores
 * the returned token before onAuthResult. setSDKListener has to come before init, because the init
 * reply and every result call go through listener. Lifecycle events pass to activityCallback when
 * one is set.
 */
package com.melredor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melredor.MelreDorUser;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK核心：读取配置、启动渠道SDK，并与SDK服务器完成初始化和登录认证
 */
public class MLSDK {

	/**
	 * Set once in init from the READ_PHONE_STATE check and not updated if the permission is
	 * granted later.
	 */
	public static boolean isPermission = false;
	public static boolean isContainTouTiao = false;
	/**
	 * Holds ML_CHANNEL_SDK and is null until init runs; MelreDorUser treats null as the YSDK
	 * channel.
	 */
	public static String channle;

	private static MLSDK instance;
	private final String TAG = "MLSDK";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Activity context;
	private MLSDKParams params;
	private MelreDorListener listener;
	private MLActivityCallbackAdapter activityCallback;
	/**
	 * volatile because the init worker thread writes it and other threads read it; it stays null
	 * unless /init returns 200 with a publicKey.
	 */
	private volatile String publicKey;
	/**
	 * null until the first auth finishes, then replaced on every login, including by a failed
	 * token.
	 */
	private MelreDorToken uToken;

	private MLSDK() {
	}

	public static MLSDK getInstance() {
		if (instance == null)
			instance = new MLSDK();
		return instance;
	}

	public void init(Activity activity) {
		context = activity;
		params = new MLSDKParams(activity);
		isPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
		isContainTouTiao = params.getBoolean("ML_TOUTIAO");
		// Set before MelreDorUser.init because that call chooses the channel from this value.
		channle = params.getString("ML_CHANNEL_SDK");
		MelreDorUser.getInstance().init(activity, params);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The /init request carries only appID and channelID.
				final String reply = MLHttpUtils.httpGet(getMainURL() + "/init", appParams(new HashMap<String, String>()));
				// A null reply reports code 2, and onInitResult is then never called.
				if (reply == null) {
					onResult(2, "init fail: the server did not answer");
					return;
				}
				try {
					JSONObject json = new JSONObject(reply);
					// optInt gives 0 when "result" is missing, so a non-200 reply leaves publicKey
					// null but is still delivered below.
					if (json.optInt("result") == 200) {
						publicKey = json.getJSONObject("data").getString("publicKey");
					}
				} catch (Exception e) {
					Log.e(TAG, "init reply: " + reply);
				}
				// Delivered even when parsing failed, so the game always gets the raw reply.
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onInitResult(new MLInitResult(reply));
					}
				});
			}
		}).start();
	}

	/**
	 * Writes appID and channelID into the given map, overwriting keys of the same name, and
	 * returns that same map.
	 */
	private Map<String, String> appParams(Map<String, String> map) {
		map.put("appID", getAppID() + "");
		map.put("channelID", getCurrChannel() + "");
		return map;
	}

	public Activity getContext() {
		return context;
	}

	public int getAppID() {
		// getInt parses text, so a missing key ends in Integer.parseInt(null) and throws
		// NumberFormatException.
		return params.getInt("ML_APPID");
	}

	public String getAppKey() {
		return params.getString("ML_APPKEY");
	}

	public int getCurrChannel() {
		return params.getInt("ML_CHANNEL");
	}

	public String getMainURL() {
		return params.getString("ML_MAIN_URL");
	}

	public String getPublicKey() {
		return publicKey;
	}

	public MelreDorToken getUToken() {
		return uToken;
	}

	public String getAccessToken() {
		// Needs a finished auth, since uToken is null before then.
		return uToken.getToken();
	}

	/**
	 * Returns "" when the permission is missing, when the device id is null, or when reading it
	 * throws SecurityException.
	 */
	public String getImei(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			// Android 10 起普通应用不能读取IMEI
			return "";
		}
	}

	public void setSDKListener(MelreDorListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(MLActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	/**
	 * Runs inline when already on the main thread and otherwise posts to the main looper, so
	 * worker threads reach the listener on the main thread.
	 */
	public void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public void onResult(int code, String msg) {
		listener.onResult(code, msg);
	}

	public Bitmap onBitmap() {
		return listener.onBitmap();
	}

	public void onScreenCapturer(IScreenCapturerCallBack callBack) {
		listener.onScreenCapturer(callBack);
	}

	public void onLogout() {
		listener.onLogout();
		// The game gets onLogout first and then a code 8 result.
		onResult(8, "logout");
	}

	public void onSwitchAccount() {
		listener.onSwitchAccount();
	}

	/**
	 * 渠道登录成功后，到SDK服务器认证，得到游戏的用户ID和token
	 */
	public void onLoginResult(final Map<String, String> loginResult) {
		// The game sees the raw channel result at once on the calling thread, before server auth
		// starts.
		listener.onLoginResult(loginResult);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// auth does a blocking request, so it runs on this worker thread.
				final MelreDorToken token = auth(loginResult);
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// uToken is set on the main thread just before the callback, so getUToken
						// inside onAuthResult already returns the new token.
						uToken = token;
						listener.onAuthResult(token);
					}
				});
			}
		}).start();
	}

	private MelreDorToken auth(Map<String, String> loginResult) {
		// Works on a copy, so appParams does not change the caller's map; appID and channelID
		// replace login keys with the same names.
		String reply = MLHttpUtils.httpGet(getMainURL() + "/auth", appParams(new HashMap<String, String>(loginResult)));
		Map<String, Object> extData = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(reply);
			if (json.getInt("result") == 200) {
				JSONObject data = json.getJSONObject("data");
				// On success extData holds the data object as JSON text under "LoginSuc"; on
				// failure extData stays empty.
				extData.put("LoginSuc", data.toString());
				return new MelreDorToken(true, data.getInt("userID"), data.getString("token"), extData);
			}
		} catch (Exception e) {
			Log.e(TAG, "auth reply: " + reply);
		}
		// Covers a null reply, a non-200 result and missing fields, with suc false, userID 0 and a
		// null token.
		return new MelreDorToken(false, 0, null, extData);
	}

	public void onCreate() {
		// Each lifecycle method does nothing when no callback is registered.
		if (activityCallback != null)
			activityCallback.onCreate();
	}

	public void onStart() {
		if (activityCallback != null)
			activityCallback.onStart();
	}

	public void onResume() {
		if (activityCallback != null)
			activityCallback.onResume();
	}

	public void onPause() {
		if (activityCallback != null)
			activityCallback.onPause();
	}

	public void onStop() {
		if (activityCallback != null)
			activityCallback.onStop();
	}

	public void onRestart() {
		if (activityCallback != null)
			activityCallback.onRestart();
	}

	public void onDestroy() {
		if (activityCallback != null)
			activityCallback.onDestroy();
	}

	public void onNewIntent(Intent newIntent) {
		if (activityCallback != null)
			activityCallback.onNewIntent(newIntent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null)
			activityCallback.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallback != null)
			activityCallback.onConfigurationChanged(newConfig);
	}
}
