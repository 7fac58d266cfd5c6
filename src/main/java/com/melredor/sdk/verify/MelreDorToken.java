/*
 * Immutable result that MLSDK.auth builds from the /auth reply; a failed auth carries false, 0 and
 * a null token.
 */
package com.melredor.sdk.verify;

import java.util.Map;

/**
 * SDK服务器登录认证的结果
 */
public class MelreDorToken {

	private final boolean suc;
	private final int userID;
	private final String token;
	/**
	 * Stored as given, so later changes to the map passed in show through getExtData.
	 */
	private final Map<String, Object> extData;

	public MelreDorToken(boolean suc, int userID, String token, Map<String, Object> extData) {
		this.suc = suc;
		this.userID = userID;
		this.token = token;
		this.extData = extData;
	}

	public boolean isSuc() {
		return suc;
	}

	public int getUserID() {
		return userID;
	}

	public String getToken() {
		return token;
	}

	public Map<String, Object> getExtData() {
		return extData;
	}
}
