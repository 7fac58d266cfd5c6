/*
 * The order and server ids are fixed at construction, while the paid flag and the query counter
 * can change.
 */
package com.melredor.sdk;

/**
 * YSDK充值到账查询中的订单
 */
public class OrderModels {

	private final String orderId;
	private final String serverId;
	private boolean payState;
	/**
	 * Starts at 0 and changes only through setCountTimes, so callers increment it themselves.
	 */
	private int countTimes;

	public OrderModels(String orderId, String serverId, boolean payState) {
		this.orderId = orderId;
		this.serverId = serverId;
		this.payState = payState;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getServerId() {
		return serverId;
	}

	public boolean getPayState() {
		return payState;
	}

	public void setPayState(boolean payState) {
		this.payState = payState;
	}

	public int getCountTimes() {
		return countTimes;
	}

	public void setCountTimes(int countTimes) {
		this.countTimes = countTimes;
	}
}
