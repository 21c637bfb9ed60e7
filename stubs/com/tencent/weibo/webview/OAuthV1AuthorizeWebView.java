// Stand-in for the Tencent Weibo authorize screen: the local account is authorized at once (result 1 with the verified "oauth" extra).
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

public class OAuthV1AuthorizeWebView extends Activity {
	public static final int RESULT_AUTHORIZED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV1 oauth = (OAuthV1) getIntent().getSerializableExtra("oauth");
		String token = oauth == null ? null : oauth.getOauthToken();
		if (token != null && token.startsWith(OAuthV1Client.REQUEST_PREFIX)) {
			oauth.setOauthVerifier("local");
			setResult(RESULT_AUTHORIZED, new Intent().putExtra("oauth", oauth));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
