/*
 * Formats a Date with a new SimpleDateFormat built from the given pattern on each call.
 */
package com.hj.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 按 pattern 格式化日期，如 "yyyyMMdd"
	 */
	public static String getFormatDateString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
