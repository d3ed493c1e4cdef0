package com.fenbelia.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 解析数据通用类
 *
 */
public class JSONParser {
	
	/**
	 * 只校验返回数据能否解析为JSON，始终返回null
	 * @param paramStr	返回的服务器数据
	 * @param key		字段名（未使用）
	 * @return null
	 */
	public static JSONObject getMapValue(String paramStr,String key){
		try {
			// The parsed object is discarded. The only effect of invalid input is the printed
			// stack trace.
			new JSONObject(paramStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取返回的列表形式数据
	 * 返回数据结构：{"code":状态码,"key":[{"key1","value1"...},{"key1","value1"...},...]}
	 * @param paramStr	返回的服务器数据
	 * @param key		字段名
	 * @return 对应的数组，不存在或解析失败时为null
	 */
	public static JSONArray getDataArray(String paramStr,String key){
		try {
			JSONObject jsonResult = new JSONObject(paramStr);
			if(jsonResult.has(key)){
				// If key exists but is not an array, this throws and null is returned.
				return jsonResult.getJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 获取返回的键值对形式的数据
	 * 返回数据结构：{"code":状态码,"data":{"key":"value"}}
	 * @param paramStr	返回的服务器数据
	 * @param key		字段名
	 * @return data中对应的值，不存在或解析失败时为null
	 */
	public static Object getStringValue(String paramStr,String key){
		try {
			JSONObject jsonResult = new JSONObject(paramStr);
			if(jsonResult.has("data")){
				JSONObject jsonData = jsonResult.getJSONObject("data");
				// get throws when key is absent from data. The method then returns null.
				return jsonData.get(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析出分页信息page
	 * @param paramStr	返回的服务器数据
	 * @return 分页信息，不存在或解析失败时为null
	 */
	public static JSONObject getPageInfo(String paramStr) {
		try {
			JSONObject jsonObj = new JSONObject(paramStr);
			// isNull also treats an explicit JSON null as missing, so "page": null gives null
			// instead of throwing.
			if (!jsonObj.isNull("page")) {
				return jsonObj.getJSONObject("page");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
