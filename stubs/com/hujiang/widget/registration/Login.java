// Stand-in for the sign-in library's login dialog (com.hujiang.widget.registration.Login).
package com.hujiang.widget.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hj.dictation_cet.R;

/**
 * 登录对话框：用户名和密码都填了就算登录成功，不做真实校验
 */
public class Login {

	public interface LoginCompleteListener {
		public void loginSuccess();

		public void logoutSuccess();
	}

	private Context context;
	private LoginCompleteListener loginListener;

	public Login(Context context) {
		this.context = context;
	}

	public void setLoginListener(LoginCompleteListener loginListener) {
		this.loginListener = loginListener;
	}

	public void showLoginDialog() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText et_userid = new EditText(context);
		et_userid.setId(R.id.login_userid);
		et_userid.setHint("用户名");
		layout.addView(et_userid);
		final EditText et_password = new EditText(context);
		et_password.setId(R.id.login_password);
		et_password.setHint("密码");
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(et_password);

		new AlertDialog.Builder(context).setTitle("登录").setView(layout)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String userName = et_userid.getText().toString().trim();
						// Any non-empty user name and password succeed with no credential check,
						// and the id is set to the name. A real sign-in library verifies
						// credentials.
						if (userName.length() == 0 || et_password.getText().length() == 0) {
							Toast.makeText(context, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						RegConst.userName = userName;
						RegConst.userId = userName;
						RegConst.isLogin = true;
						loginListener.loginSuccess();
					}
				}).setNegativeButton("取消", null).show();
	}

	public void logout() {
		RegConst.isLogin = false;
		RegConst.userName = "";
		RegConst.userId = "";
		loginListener.logoutSuccess();
	}
}
