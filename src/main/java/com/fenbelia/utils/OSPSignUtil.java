/*
 * Computes the sysSign value that SystemUtil.request and checkin add to every API call.
 */
package com.fenbelia.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class OSPSignUtil {

	/**
	 * 请求签名：参数按名称排序（不含 sysSign），密钥 + 名称值依次相连 + 密钥，取 SHA-1 的十六进制大写。
	 */
	public static String sign(Map<String, Object> params, String secret) {
		StringBuilder sb = new StringBuilder(secret);
		// The TreeMap sorts the keys, so the result does not depend on the map's order. Example:
		// {b=2, a=1} with secret S hashes the string "Sa1b2S". Null values are left out.
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
			if (!"sysSign".equals(e.getKey()) && e.getValue() != null) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		sb.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each of the 20 SHA-1 bytes becomes two uppercase hex digits, giving 40
				// characters.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// SHA-1 and UTF-8 failures are rethrown unchecked, so callers need no checked
			// handling.
			throw new IllegalStateException(e);
		}
	}
}
