package com.fenbelia.fresh.parse;

import android.net.ParseException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 应答解析基类：带 code 的应答是错误（"9" 的提示在 subErrors[0].message），
 * 否则把整个应答对象交给 parseBody。
 */
public abstract class ResponseMessage {

	private boolean success;

	private String code;

	private String message;

	protected abstract void parseBody(JSONObject obj) throws ParseException;

	/**
	 * 解析应答文本；result 为 null 或不是 JSON 对象时 isSuccess() 为 false 且 getCode() 为 null。
	 */
	public void parse(String result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject obj = (JSONObject) new JSONParser().parse(result);
			if (obj.get("code") != null) {
				code = String.valueOf(obj.get("code"));
				JSONArray subErrors = (JSONArray) obj.get("subErrors");
				if (subErrors != null && !subErrors.isEmpty()) {
					message = (String) ((JSONObject) subErrors.get(0)).get("message");
				}
			} else {
				parseBody(obj);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}

	/** 错误码，如 "9"、"21" */
	public String getCode() {
		return code;
	}

	/** code 为 "9" 时的提示 */
	public String getMessage() {
		return message;
	}
}
