// Stand-in for ThinkAndroid's obfuscated JsonHttpResponseHandler name (com.ta.net.i): a(JSONObject) = onSuccess(JSONObject).
package com.ta.net;

import com.ta.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class i extends JsonHttpResponseHandler {
	@Override
	public void onSuccess(JSONObject response) {
		a(response);
	}

	public void a(JSONObject response) {
		super.onSuccess(response);
	}
}
