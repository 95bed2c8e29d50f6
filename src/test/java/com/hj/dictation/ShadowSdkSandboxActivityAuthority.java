package com.hj.dictation;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * 宿主的部分: Robolectric 在 sdk 35 上没有系统 context, LocalActivityManager 启动子 Activity 时
 * 这里会空指针; 子 Activity 从不是 SDK 沙箱 Activity。
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
