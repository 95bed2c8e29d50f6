/*
 * Posts parameters to a URL through HttpUtil and turns the JSON array in the reply into beans.
 * Each typed method only passes its bean class to getData. getData creates each bean with its
 * no-argument constructor and sets every public field to the string stored under the same key.
 */
package com.hj.dictation.json;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求服务器并把返回的 JSON 数组读成对象列表。请求失败或内容无法解析时返回空列表
 */
public class JsonProvider {
	private static final String TAG = "JsonProvider";

	/**
	 * 听写列表
	 */
	public static List<ItemDetail> getItemData(String url, Map<String, String> params) {
		return getData(url, params, ItemDetail.class);
	}

	/**
	 * 节目列表
	 */
	public static List<Program> getProgramData(String url, Map<String, String> params) {
		return getData(url, params, Program.class);
	}

	/**
	 * 用户的听写记录
	 */
	public static List<History> getHistoryData(String url, Map<String, String> params) {
		return getData(url, params, History.class);
	}

	/**
	 * 实体类的公有字段与 JSON 的键同名, 逐个读入
	 */
	private static <T> List<T> getData(String url, Map<String, String> params, Class<T> type) {
		List<T> list = new ArrayList<T>();
		try {
			JSONArray array = new JSONArray(HttpUtil.getStringUsePost(url, params));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				T bean = type.newInstance();
				// getFields returns only public fields, so the private serialVersionUID is
				// skipped. Every public field must be a String, because optString returns a
				// String, and a missing key gives an empty string.
				for (Field field : type.getFields()) {
					field.set(bean, obj.optString(field.getName()));
				}
				list.add(bean);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, type.getSimpleName() + "列表读取失败:" + url + "," + e.toString());
			// A failure on any element discards the items already read, so callers get either the
			// full array or an empty list, never null.
			return new ArrayList<T>();
		}
		return list;
	}
}
