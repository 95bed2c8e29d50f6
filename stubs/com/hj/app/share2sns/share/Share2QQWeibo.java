// Stand-in for the share library's 腾讯微博 authorisation screen (com.hj.app.share2sns.share.Share2QQWeibo).
package com.hj.app.share2sns.share;

public class Share2QQWeibo extends AuthorizeActivity {

	@Override
	protected String network() {
		return "qq";
	}
}
