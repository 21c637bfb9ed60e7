// Stand-in for ThinkAndroid's RequestParams (com.ta.util.http): key/value pairs (put), sent as a URL-encoded form.
package com.ta.util.http;

import net.tsz.afinal.http.AjaxParams;

/** The same key/value form as afinal's AjaxParams stand-in, which encodes it (getParamString). */
public class RequestParams extends AjaxParams {
}
