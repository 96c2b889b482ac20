package com.elravan.gallerylock.tool.c;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Returns 0 for null or unparsable JSON, and also when the key is missing, because optInt
	 * defaults to 0.
	 */
	public static int getJsonInt(String json,
                                 String key) {
		if(json == null) {
			return 0;
		}
		int x = 0;
		try {
			JSONObject obj = new JSONObject(json);
			x = obj.optInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return x;
	}

	/**
	 * 10 is returned for null or unparsable JSON, and also when the key is missing or not numeric.
	 */
	public static int getJsonIntOrTen(String json,
                                      String key) {
		if(json == null) {
			return 10;
		}
		int x = 10;
		try {
			JSONObject obj = new JSONObject(json);
			x = obj.optInt(key, x);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return x;
	}

	/**
	 * The 3.99f literal is widened to double, so it is not exactly 3.99. A missing key yields this
	 * default too.
	 */
	public static double getJsonDouble(String json,
                                       String key) {
		if(json == null) {
			return 3.99f;
		}
		double x = 3.99f;
		try {
			JSONObject obj = new JSONObject(json);
			x = obj.optDouble(key, x);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return x;
	}
}
