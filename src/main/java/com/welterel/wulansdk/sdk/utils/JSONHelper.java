/*
 * Converts between JSON and objects with one shared Gson, and adds helpers that parse text into
 * JsonElement maps and lists, string tables and key-sorted TreeMaps. Every helper except
 * getStringByKeyFromJson catches any exception and returns null; errors from that one, such as a
 * missing key, reach the caller.
 */
package com.welterel.wulansdk.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class JSONHelper {
	private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
	
	public static Gson getGson(){
		return gson;
	}

	/**
	 * 组装web json字符串
	 * @param obj
	 * @return
	 */
	public static String toJson(Object obj) {
		String json = null;
		try {
			json = gson.toJson(obj);
		} catch (Exception e) {
		}
		return json;
	}

	public static <T> T parseInfoFromJson(String jsonStr, Class<T> cls) {
		T t = null;
		try {
			t = gson.fromJson(jsonStr, cls);
		} catch (Exception e) {
		}
		return t;
	}

	/**
	 * 解析集合类型
	 * @param str
	 * @param type
	 * @return
	 */
	public static <T> T parseInfoFromJson(String str, Type type) {
		T t = null;
		try {
			t = gson.fromJson(str, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T parseInfoFromJson(JsonElement jo, Class<T> cls) {
		T t = null;
		try {
			t = gson.fromJson(jo, cls);
		} catch (Exception e) {
		}
		return t;
	}

	/**
	 * 就是将"{}"内的json 变成kv并最为map返回
	 * <pre>
	 * String str = "{"errNo":"0","errMsg":"","error":{"authE":["33","认证失败"],"paramE":["33","参数错误"]}}";
	 * Map<String,JsonElement> map=parseElementMapFromJson(str)
	 * 	取字符 		map.get("errNo").getAsString();
	 * 	可以取Object
	 * 		map.get("list");
	 * 	可以取Array
	 * 		map.get("error").getAsJsonArray().get("0").getAsJsonArray().get("0").getAsString()
	 * <pre>
	 * @param jsonStr
	 * @return
	 */
	public static <T> Map<String,JsonElement> parseElementMapFromJson(String jsonStr){
		// Returns null for JSON that is not an object or fails to parse. For example,
		// {"a":1,"b":[2]} maps "a" to a primitive and "b" to an array, in Hashtable order.
		Map<String,JsonElement> map = null;
		try {
			// 获取json
			JsonParser parser = new JsonParser();
			JsonElement je = parser.parse(jsonStr);
			// 判断是否是 json
			if (je.isJsonObject()) {
				map = new Hashtable();
				// 获取 set集合
				Set<Entry<String, JsonElement>> jes = je.getAsJsonObject().entrySet();
				for(Entry<String, JsonElement> entry :jes){
					map.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
		}
		return map;
		
	}
	
	/**
	 * Expects a JSON object and returns its values in entry order, so {"a":1,"b":2} gives [1, 2];
	 * an array or invalid text gives null.
	 */
	public static List<JsonElement> parseListFromJson(String jsonStr) {
		List<JsonElement> list = null;
		try {
			// 获取json
			JsonParser parser = new JsonParser();
			JsonElement je = parser.parse(jsonStr);
			// 判断是否是 json
			if (je.isJsonObject()) {
				list = new ArrayList<JsonElement>();
				// 获取 set集合
				Set<Entry<String, JsonElement>> jes = je.getAsJsonObject()
						.entrySet();
				// 循环遍历将对象存入现有数组中
				for (Entry<String, JsonElement> entry : jes) {
					list.add(entry.getValue());
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 将json解析为Hashtable
	 * @param Json
	 * @return
	 */
	public static Hashtable<String, String> parseTableFromJson(String Json){
		// A nested object or array value makes parsing fail, and the result is then null.
		Hashtable<String, String> table = null;
		try {
			table = gson.fromJson(
					Json,
					new TypeToken<Hashtable<String, String>>() {
					}.getType());
		} catch (Exception e) {
		}
		return table;
	}
	
	/**
	 * Returns null for an empty array, for anything that is not an array, and when any single
	 * element fails to convert, since the catch sits outside the loop.
	 */
	public static <T> List<T> parseListFromJson(String jsonStr, Class<T> cls) {
		List<T> list = null;
		try {
			// 获取json
			JsonParser parser = new JsonParser();
			JsonElement je = parser.parse(jsonStr);
			// 判断是否是 json 数组
			if (je.isJsonArray() && je.getAsJsonArray().size() > 0) {
				JsonArray ja = je.getAsJsonArray();
				list = new ArrayList<T>();
				for (Iterator iterator = ja.iterator(); iterator.hasNext();) {
					// 遍历
					JsonElement jsonElement = (JsonElement) iterator.next();
					T t = gson.fromJson(jsonElement, cls);
					list.add(t);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	
	/**
	 * 将bean字段排序之后，再转换为json
	 * @param obj
	 * @return
	 */
	public static String toJsonSort(Object obj) {
		String json = null;
		try {

			// Round trip through the @Expose Gson into a TreeMap, which sorts only the top-level
			// keys. Numbers come back as Double, so {"b":1,"a":2} becomes {"a":2.0,"b":1.0}.
			Map<Object, Object> map = gson.fromJson(
					toJson(obj),
					new TypeToken<TreeMap<Object, Object>>() {
					}.getType());
			json = gson.toJson(map);
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * 将json字符串转换为排序的map
	 * @param Json
	 * @return
	 */
	public static Map<Object, Object> parseMapFromJson(String Json){
		// Same TreeMap parse as toJsonSort: top-level keys sorted, numbers read as Double.
		Map<Object, Object> map = null;
		try {
			map = gson.fromJson(
					Json,
					new TypeToken<TreeMap<Object, Object>>() {
					}.getType());
		} catch (Exception e) {
		}
		return map;
	}
	
	/**
	 * 从json字符串中取出key对应的字符串值
	 * @param key
	 * @param str
	 * @return 这个key值的value
	 */
	public static String getStringByKeyFromJson(String key, String str){
		JsonParser parser = new JsonParser(); 
		JsonObject jsonObject = parser.parse(str).getAsJsonObject(); 
		// The value must be a JSON primitive; for example, with key "x" and text {"x":5} the
		// result is "5".
		return jsonObject.get(key).getAsString();
	}
	
}
