/*
 * The game fills this through setters, and MelreDorUser.submitExtraData hands it to the channel.
 * Only dataType, serverName and the free-form map have getters here; the other fields are
 * write-only in this class.
 */
package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色数据：游戏上报给渠道SDK
 */
public class MLUserExtraData {

	/**
	 * The int's meaning is left to the receiving channel.
	 */
	private int dataType;
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	private String roleCTime;
	/**
	 * Kept as text, unlike the int roleLevel in MLPayParams.
	 */
	private String roleLevel;
	private int moneyNum;
	/**
	 * setParam overwrites duplicate keys, and getMapUserExtraData returns this same map, so later
	 * changes made by a caller are seen here.
	 */
	private final Map<String, String> mapUserExtraData = new HashMap<String, String>();

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public void setParam(String key, String value) {
		mapUserExtraData.put(key, value);
	}

	public Map<String, String> getMapUserExtraData() {
		return mapUserExtraData;
	}
}
