/*
 * tries starts at 0 and OrderPoller increments it once per query.
 */
package com.melredor.sdk.manling;

/**
 * 轮询中的订单和已查询的次数
 */
final class OrderFind {
	final String orderId;
	int tries;

	OrderFind(String orderId) {
		this.orderId = orderId;
	}
}
