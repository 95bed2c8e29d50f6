/*
 * Performs blocking HTTP over HttpURLConnection. getStringUsePost sends a UTF-8 form-encoded body
 * and returns the response decoded as UTF-8. downloadFile streams a URL's response into a file
 * through FileUtil and reports 0 or -1. Both open a new connection per call and disconnect it in a
 * finally block.
 */
package com.hj.utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * 以表单(UTF-8)方式 POST 参数，返回应答内容
	 */
	public static String getStringUsePost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Joins the pairs as k=v with '&' only between them, so an empty map yields an empty body;
		// for example {a: "x y"} gives a=x+y.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// getInputStream throws for an error status, so the exception reaches the caller
			// instead of a body being returned.
			return new String(FileUtil.readStream(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载文件到 Const.APP_ROOT_PATH/dirName/fileName，成功返回 0，失败返回 -1
	 */
	public static int downloadFile(String url, String dirName, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			File file = FileUtil.write2SDFromInput(dirName, fileName, is);
			is.close();
			// A null file from FileUtil counts as failure, just like an exception.
			if (file == null)
				return -1;
			return 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "下载失败:" + url + "," + e.toString());
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
