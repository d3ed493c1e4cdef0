package org.json.simple;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Turns a JSON text into the type a TypeToken names (callers cast the result).
 */
public class BaseJson {

	public static Object parser(TypeToken<?> token, String json) {
		return new Gson().fromJson(json, token.getType());
	}
}
