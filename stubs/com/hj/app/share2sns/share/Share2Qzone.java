// Stand-in for the share library's QQ空间 authorisation screen (com.hj.app.share2sns.share.Share2Qzone).
package com.hj.app.share2sns.share;

public class Share2Qzone extends AuthorizeActivity {

	@Override
	protected String network() {
		return "qzone";
	}
}
