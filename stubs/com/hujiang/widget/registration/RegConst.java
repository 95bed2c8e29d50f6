// Stand-in for the sign-in library's login state (com.hujiang.widget.registration.RegConst).
package com.hujiang.widget.registration;

/**
 * 当前登录状态，Login 登录时写入，注销时清空
 */
public class RegConst {
	public static boolean isLogin = false;
	public static String userName = "";
	/** 替身里用户 id 就是用户名，服务器替身按它查历史和订阅 */
	public static String userId = "";

	public static boolean getIsLogin() {
		return isLogin;
	}
}
