// Stand-in for Cordova 2.x's Config (org.apache.cordova): Cordova's settings; nothing in the app reads them, so init only takes the call.
package org.apache.cordova;

import android.app.Activity;

/**
 * Unlike Cordova, parses no config.xml.
 */
public class Config {
	/** Called before the first loadUrl; the page loads without any setting from here. */
	public static void init(Activity action) {
	}
}
