/*
 * Builds a URL-encoded query, opens an HttpURLConnection with 10-second connect and read timeouts,
 * and returns the whole body decoded as UTF-8. It serves the /init, /auth, /order and /order/check
 * calls.
 */
package com.melredor.sdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class MLHttpUtils {

	/**
	 * GET请求，参数经URL编码后接在地址后面；返回应答内容，请求失败时返回null
	 */
	public static String httpGet(String url, Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// A null value is sent empty, so a null extension becomes "extension=".
				String value = param.getValue() == null ? "" : param.getValue();
				// URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getInputStream throws for HTTP error statuses, so those also end in the null return.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("MLHttpUtils", "httpGet " + url + ": " + e);
			// Callers get null and treat it as a failed request.
			return null;
		}
	}
}
