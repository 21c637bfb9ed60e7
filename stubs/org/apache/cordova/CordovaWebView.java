// Stand-in for Cordova 2.x's CordovaWebView (org.apache.cordova): a plain WebView that layouts can declare.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * JavaScript stays disabled; Cordova's enables it.
 */
public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		super(context);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
