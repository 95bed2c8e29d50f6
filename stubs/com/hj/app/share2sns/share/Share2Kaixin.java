// Stand-in for the share library's 开心网 authorisation screen (com.hj.app.share2sns.share.Share2Kaixin).
package com.hj.app.share2sns.share;

public class Share2Kaixin extends AuthorizeActivity {

	@Override
	protected String network() {
		return "kaixin";
	}
}
