// Stand-in for the share library's 新浪微博 authorisation screen (com.hj.app.share2sns.share.Share2Sina).
package com.hj.app.share2sns.share;

public class Share2Sina extends AuthorizeActivity {

	@Override
	protected String network() {
		return "sina";
	}
}
