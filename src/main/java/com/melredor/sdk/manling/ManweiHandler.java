/*
 * Handles messages posted to the handler that ManweiSDK creates for itself. For what code 1110 it
 * unwraps the order JSON nested in msg.obj. When both MLSDK flags are set, it reports an account
 * flag and a purchase through EventUtils.
 */
package com.melredor.sdk.manling;

import android.os.Handler;
import android.os.Message;

import com.melredor.sdk.MLSDK;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ManweiHandler extends Handler {
	final ManweiSDK sdk;

	ManweiHandler(ManweiSDK _sdk) {
		sdk = _sdk;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// msg.obj must hold an object "data" whose string field "data" is itself JSON.
		case ManweiSDK.messageWhat:
			String str = msg.obj.toString();
			try {
				JSONObject reply = new JSONObject(str);
				JSONObject replyData = reply.getJSONObject("data");
				String data = replyData.getString("data");
				JSONObject order = new JSONObject(data);



				if(MLSDK.isPermission && MLSDK.isContainTouTiao){  //有权限并且使用头条进行统计
					EventUtils.setAccessAcount("zhifubao", true);
					// The amount is divided by 100 with integer division, so 1999 reports 19. A
					// missing amount reads as 0.
					EventUtils.setPurchase("zhifibao", order.optString("productName"), order.optString("productId"), 1, "zhifubao", order.optString("currency"), true, order.optInt("amount")/100);

				}

			} catch (JSONException e) {
				// Malformed JSON at any of the three parse steps ends here, and no event is sent.
				e.printStackTrace();
			}

			break;
		}
	}
}
