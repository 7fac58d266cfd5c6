/*
 * Immutable; MLSDK passes the non-null /init reply here even when the reply could not be parsed.
 */
package com.melredor.sdk;

/**
 * 初始化结果：extension为SDK服务器init的原始应答
 */
public class MLInitResult {

	private final String extension;

	public MLInitResult(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}
