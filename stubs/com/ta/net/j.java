// Stand-in for ThinkAndroid's obfuscated RequestParams name (com.ta.net.j): a(key, value) = put; sent as a URL-encoded form.
package com.ta.net;

import net.tsz.afinal.http.AjaxParams;

/** The same key/value form as afinal's AjaxParams stand-in, which encodes it (getParamString). */
public class j extends AjaxParams {
	public void a(String key, String value) {
		put(key, value);
	}
}
