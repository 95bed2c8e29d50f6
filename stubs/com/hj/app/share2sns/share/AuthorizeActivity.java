// Stand-in for what the share library's authorisation screens have in common.
package com.hj.app.share2sns.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.hj.app.share2sns.utils.IsTokenExpired;

/**
 * 授权页：打开即把该平台记为已授权，然后关闭
 */
public abstract class AuthorizeActivity extends Activity {

	/** 平台名，与 IsTokenExpired.expiredOrNot 的参数相同 */
	protected abstract String network();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new IsTokenExpired(this).authorise(network());
		Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
