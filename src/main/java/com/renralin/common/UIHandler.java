/*
 * A Handler that holds its UI target weakly, so queued messages do not keep the target alive; each
 * message goes to handleUiMessage only while the target still exists.
 */
package com.renralin.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class UIHandler<UIObject> extends Handler {
	public final static String tag = "uiHandler";
	public final static int Handler_State_Success = 100,
							Handler_State_Warning = 101,
							Handler_State_Error = 102;
	protected final WeakReference<UIObject> uiObj;
	
	public UIHandler(UIObject obj) {
		this.uiObj = new WeakReference<UIObject>( obj );
	}
	
	public abstract void handleUiMessage(UIObject obj, Message msg );
	
	@Override
	public void handleMessage(Message msg) {
		UIObject obj = uiObj.get();
		// Once the target has been collected, the message is logged and dropped.
		if( obj==null ){
			Log.v(tag, "UIHandler get uiObj return null");
		}
		else {
			handleUiMessage( obj, msg );
		}
	}
	
}
