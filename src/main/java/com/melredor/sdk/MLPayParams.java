/*
 * Filled by the caller through setters. MelreDorPay.toGetOrder reads product, price, currency,
 * role, server and extension into the /order query and writes orderID back from a successful
 * reply. Several fields have setters but no getters in this class.
 */
package com.melredor.sdk;

/**
 * 支付参数：由游戏页面传入，订单号由SDK服务器下单后填入
 */
public class MLPayParams {

	private String productId;
	private String productName;
	private String productDesc;
	private int buyNum;
	private int coinNum;
	private String extension;
	/**
	 * Sent as decimal text through price + "", so 600 goes out as "600"; the unit is not defined
	 * in this class.
	 */
	private int price;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;
	private String vip;
	/**
	 * A null currency is sent as an empty value, because httpGet turns null values into "".
	 */
	private String currency;
	/**
	 * Stays null until the /order reply succeeds; it is set on the worker thread just before the
	 * channel call is posted to the main thread.
	 */
	private String orderID;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
