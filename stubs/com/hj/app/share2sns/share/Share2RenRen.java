// Stand-in for the share library's 人人网 authorisation screen (com.hj.app.share2sns.share.Share2RenRen).
package com.hj.app.share2sns.share;

public class Share2RenRen extends AuthorizeActivity {

	@Override
	protected String network() {
		return "renren";
	}
}
