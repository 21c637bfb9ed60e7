// Stand-in for Cordova 2.x's CordovaInterface (org.apache.cordova.api): what an Activity hosting Cordova offers its plugins.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	Activity getActivity();

	ExecutorService getThreadPool();

	Object onMessage(String id, Object data);

	void setActivityResultCallback(CordovaPlugin plugin);

	void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);
}
