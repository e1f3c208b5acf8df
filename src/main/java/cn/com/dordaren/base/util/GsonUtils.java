/*
 * Converts between JSON text and Java objects through one shared Gson instance.
 */
package cn.com.dordaren.base.util;

import com.google.gson.Gson;

/**
 * Gson工具类
 */
public class GsonUtils {
	/**
	 * Gson is thread-safe, so this single instance serves all callers.
	 */
	private static final Gson mGson = new Gson();

	/** json转为实体 **/
	public static <T> T getSingleBean(String json, Class<T> clazz) {
		return mGson.fromJson(json, clazz);
	}

	/** 实体转为json **/
	public static String toJson(Object obj) {
		return mGson.toJson(obj);
	}
}
