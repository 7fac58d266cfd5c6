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
		// Matches messageWhat in ManweiSDK. msg.obj must hold an object "data" whose string field
		// "data" is itself JSON.
		case 1110:
			ManweiSDK owner = sdk;
			String str = msg.obj.toString();
			try {
				JSONObject js = new JSONObject(str);
				JSONObject js_2 = js.getJSONObject("data");
				String data = js_2.getString("data");
				JSONObject price = new JSONObject(data);



				if(MLSDK.isPermission && MLSDK.isContainTouTiao){  //有权限并且使用头条进行统计
					EventUtils.setAccessAcount("zhifubao", true);
					// Integer division: amount 650 is reported as 6, and a missing amount as 0.
					EventUtils.setPurchase("zhifibao", price.optString("productName"), price.optString("productId"), 1, "zhifubao", price.optString("currency"), true, price.optInt("amount")/100);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
	}
}
