/*
 * Places payment orders and hands them to a channel SDK. pay goes straight to the chosen channel's
 * toChannelPayExt with an empty extra map. toGetOrder starts a new thread that sends the caller's
 * map plus app, channel, user and product fields as a GET to the main URL's /order path. On result
 * 200 it stores the returned orderID in params, then on the main thread runs checkOrder for Manwei
 * or YSDK pay for any other channel. Every other outcome reports code 11 with the raw reply.
 */
package com.melredor;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.YSDK;
import com.melredor.sdk.manling.ManweiSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付接口：先到SDK服务器下单，再交给渠道SDK支付
 */
public class MelreDorPay {

	private static MelreDorPay instance;

	private MelreDorPay() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static MelreDorPay getInstance() {
		if (instance == null)
			instance = new MelreDorPay();
		return instance;
	}

	public void pay(Activity activity, MLPayParams params) {
		// The channel comes from MLSDK.channle, which MLSDK.init reads from ML_CHANNEL_SDK; before
		// init it is null and this falls through to YSDK.
		if (MelreDorUser.isManwei()) {
			ManweiSDK.getInstance().toChannelPayExt(activity, params, new HashMap<String, String>());
		} else {
			YSDK.getInstance().toChannelPayExt(activity, params, new HashMap<String, String>());
		}
	}

	public void toGetOrder(Activity activity, final MLPayParams params, final Map map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Caller entries are copied as text first, so the fixed fields written below
				// overwrite any caller key with the same name, and a null value becomes the string
				// "null".
				Map<String, String> query = new HashMap<String, String>();
				for (Object key : map.keySet()) {
					query.put(String.valueOf(key), String.valueOf(map.get(key)));
				}
				MelreDorToken token = MLSDK.getInstance().getUToken();
				query.put("appID", MLSDK.getInstance().getAppID() + "");
				query.put("channelID", MLSDK.getInstance().getCurrChannel() + "");
				// Before any auth has finished the token is null and userID is sent empty.
				query.put("userID", token == null ? "" : token.getUserID() + "");
				query.put("productId", params.getProductId());
				query.put("productName", params.getProductName());
				query.put("price", params.getPrice() + "");
				query.put("currency", params.getCurrency());
				query.put("roleID", params.getRoleId());
				query.put("serverID", params.getServerId());
				query.put("extension", params.getExtension());
				// httpGet returns null on any request failure, and a null or non-JSON reply throws
				// into the catch below.
				String reply = MLHttpUtils.httpGet(MLSDK.getInstance().getMainURL() + "/order", query);
				try {
					JSONObject json = new JSONObject(reply);
					// getInt throws when "result" is missing; a non-200 result skips the log and
					// falls through to the failure report.
					if (json.getInt("result") == 200) {
						params.setOrderID(json.getJSONObject("data").getString("orderID"));
						// The channel call is posted to the main thread because this code runs on
						// the worker thread started above.
						MLSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if (MelreDorUser.isManwei()) {
									ManweiSDK.getInstance().checkOrder(params);
								} else {
									YSDK.getInstance().pay(params);
								}
							}
						});
						// Returning here is the only path that skips the code 11 report.
						return;
					}
				} catch (Exception e) {
					Log.e("MelreDorPay", "order reply: " + reply);
				}
				// Reached for a non-200 result, a missing field, or a null or unparsable reply,
				// and the message carries the raw reply text.
				MLSDK.getInstance().onResult(11, "order refused: " + reply);
			}
		}).start();
	}
}
