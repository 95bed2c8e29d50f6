/*
 * Shows the app's version name on the About screen and runs UpdateApk.autoUpdate off the UI thread
 * when the check button is pressed. A toast appears only when the check returns false.
 */
package com.hj.dictation.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hj.dictation_cet.R;
import com.hj.utils.UpdateApk;
import com.hj.utils.Utils;

public class AboutActivity  extends BaseActivity {
	
	private TextView tv_version;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		tv_version = (TextView) findViewById(R.id.tv_about_version);
		String version = getText(R.string.about_version)
				+ Utils.getVersionName(this);
		tv_version.setText(version);
		Button btn_checkupdate = (Button) findViewById(R.id.btn_checkupdate);
		btn_checkupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateCheckTask().execute();
			}
		});

	}

	/**
	 * onPostExecute runs on the UI thread and shows the "no update needed" toast only for a false
	 * result; a true result shows nothing here.
	 */
	class UpdateCheckTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return UpdateApk.autoUpdate(AboutActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (!result) {
				Utils.showToastShort(AboutActivity.this,
						R.string.check_update_needless);
			}
		}
	}

}
