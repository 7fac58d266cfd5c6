/*
 * Each pass copies orderList under its own lock, queries /order/check for every copied order
 * outside the lock, and then removes paid or exhausted orders under the lock. The loop returns
 * when the list is empty after a pass or when the sleep is interrupted, and otherwise waits PAUSE
 * milliseconds. It shares orderList and handler with ManweiSDK.
 */
package com.melredor.sdk.manling;

import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 到SDK服务器轮询orderList中的订单：到账的交给handler（消息messageWhat），到账或查满次数的移出列表，列表空时结束
 */
final class OrderPoller implements Runnable {
	/**
	 * An order that never pays is queried 5 times, about 2 seconds apart plus request time, before
	 * it is dropped.
	 */
	static final int TRIES = 5;
	static final long PAUSE = 2000;
	final ManweiSDK sdk;

	OrderPoller(ManweiSDK _sdk) {
		sdk = _sdk;
	}

	@Override
	public void run() {
		while (true) {
			List<OrderFind> orders;
			synchronized (sdk.orderList) {
				// Working on a copy keeps network calls outside the lock; orders added meanwhile
				// are picked up on the next pass.
				orders = new ArrayList<OrderFind>(sdk.orderList);
			}
			for (OrderFind order : orders) {
				Map<String, String> query = new HashMap<String, String>();
				query.put("orderID", order.orderId);
				String reply = MLHttpUtils.httpGet(MLSDK.getInstance().getMainURL() + "/order/check", query);
				// Counted even when the request failed and the reply is null.
				order.tries++;
				boolean paid = false;
				try {
					// A null reply, non-JSON text or a missing result throws, and the order counts
					// as unpaid.
					paid = new JSONObject(reply).getInt("result") == 200;
				} catch (Exception e) {
					Log.d(sdk.tag, "order " + order.orderId + " unpaid: " + reply);
				}
				if (paid) {
					// The raw reply travels as the message object with what set to messageWhat and
					// is handled on the handler's thread.
					sdk.handler.obtainMessage(ManweiSDK.messageWhat, reply).sendToTarget();
				}
				if (paid || order.tries >= TRIES) {
					synchronized (sdk.orderList) {
						// OrderFind defines no equals, so removal matches this exact object.
						sdk.orderList.remove(order);
					}
				}
			}
			synchronized (sdk.orderList) {
				if (sdk.orderList.isEmpty()) {
					return;
				}
			}
			try {
				Thread.sleep(PAUSE);
			} catch (InterruptedException e) {
				// An interrupt ends polling and leaves the remaining orders in the list.
				return;
			}
		}
	}
}
