/*
 * Converts values for display: blank checks, seconds to clock text, server dates of the form
 * "/Date(ms)/" to yyyy-MM-dd via DateUtil, and language or level codes to string resource ids.
 * Unknown codes fall back to a catch-all resource.
 */
package com.hj.utils;

import com.hj.dictation_cet.R;

import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null 或只有空白时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 秒数转为 "mm:ss"，一小时以上为 "h:mm:ss"
	 */
	public static String secondToTime(int seconds) {
		// Example: 3725 seconds gives hour 1, minute 2 and second 5, shown as "1:02:05"; 125
		// seconds gives "02:05".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0)
			return String.format("%d:%02d:%02d", hour, minute, second);
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 服务器的 "/Date(毫秒)/" 转为 "yyyy-MM-dd"，无法解析时返回 ""
	 */
	public static String progressDateUseMS(String date) {
		try {
			// Takes the digits between the first '(' and the first ')' and formats them in the
			// default time zone. A null input, a missing ')' or non-numeric text throws, ends in
			// the catch and returns "".
			String ms = date.substring(date.indexOf('(') + 1, date.indexOf(')'));
			return DateUtil.getFormatDateString(new Date(Long.parseLong(ms)), "yyyy-MM-dd");
		} catch (Exception e) {
			LogUtil.e("StringUtil", "日期无法解析:" + date);
			return "";
		}
	}

	/**
	 * 语种代码对应的字符串资源
	 */
	public static int langToText(String lang) {
		if (Const.EN.equals(lang))
			return R.string.English;
		if (Const.JP.equals(lang))
			return R.string.Japanese;
		if (Const.FR.equals(lang))
			return R.string.French;
		if (Const.KR.equals(lang))
			return R.string.Korean;
		if (Const.ALL.equals(lang))
			return R.string.All;
		return R.string.OtherLang;
	}

	/**
	 * 难度级别 "1".."5" 对应的字符串资源，其他为全部难度
	 */
	public static int levelToDiff(String level) {
		if ("1".equals(level))
			return R.string.level_1;
		if ("2".equals(level))
			return R.string.level_2;
		if ("3".equals(level))
			return R.string.level_3;
		if ("4".equals(level))
			return R.string.level_4;
		if ("5".equals(level))
			return R.string.level_5;
		return R.string.all_level;
	}
}
