package com.hj.dictation.json;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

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
		List<ItemDetail> list = new ArrayList<ItemDetail>();
		try {
			JSONArray array = new JSONArray(HttpUtil.getStringUsePost(url, params));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ItemDetail item = new ItemDetail();
				item.ID = obj.optString("ID");
				item.MenuID = obj.optString("MenuID");
				item.cTitle = obj.optString("cTitle");
				item.sTitle = obj.optString("sTitle");
				item.Summary = obj.optString("Summary");
				item.Source = obj.optString("Source");
				item.Trans = obj.optString("Trans");
				item.Annotation = obj.optString("Annotation");
				item.AudioUrl = obj.optString("AudioUrl");
				item.Duration = obj.optString("Duration");
				item.ListenCount = obj.optString("ListenCount");
				item.ReleaseDate = obj.optString("ReleaseDate");
				item.Lang = obj.optString("Lang");
				item.ListenLevel = obj.optString("ListenLevel");
				list.add(item);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getItemData失败:" + url + "," + e.toString());
			return new ArrayList<ItemDetail>();
		}
		return list;
	}

	/**
	 * 节目列表
	 */
	public static List<Program> getProgramData(String url, Map<String, String> params) {
		List<Program> list = new ArrayList<Program>();
		try {
			JSONArray array = new JSONArray(HttpUtil.getStringUsePost(url, params));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Program program = new Program();
				program.ID = obj.optString("ID");
				program.Name = obj.optString("Name");
				program.Summary = obj.optString("Summary");
				program.Logo = obj.optString("Logo");
				program.Level = obj.optString("Level");
				program.Lang = obj.optString("Lang");
				list.add(program);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getProgramData失败:" + url + "," + e.toString());
			return new ArrayList<Program>();
		}
		return list;
	}

	/**
	 * 用户的听写记录
	 */
	public static List<History> getHistoryData(String url, Map<String, String> params) {
		List<History> list = new ArrayList<History>();
		try {
			JSONArray array = new JSONArray(HttpUtil.getStringUsePost(url, params));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				History history = new History();
				history.ArticleID = obj.optString("ArticleID");
				history.ArticleTitle = obj.optString("ArticleTitle");
				history.Lang = obj.optString("Lang");
				history.Score = obj.optString("Score");
				list.add(history);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getHistoryData失败:" + url + "," + e.toString());
			return new ArrayList<History>();
		}
		return list;
	}
}
