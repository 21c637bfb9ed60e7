// Stand-in for ThinkAndroid's JsonHttpResponseHandler (com.ta.util.http): parses the reply body as JSON, callbacks on the main thread.
package com.ta.util.http;

import com.ta.net.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object reply goes to onSuccess(JSONObject), an array to onSuccess(JSONArray). A failed
 * request or a reply that is neither goes to onFailure(error, null).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	@Override
	public void onSuccess(String content) {
		Object json;
		try {
			json = new JSONTokener(content.trim()).nextValue();
		} catch (JSONException e) {
			onFailure(e, (JSONObject) null);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess((JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess((JSONArray) json);
		} else {
			onFailure(new JSONException("not a JSON object or array: " + content), (JSONObject) null);
		}
	}

	@Override
	public void onFailure(Throwable error) {
		onFailure(error, (JSONObject) null);
	}
}
