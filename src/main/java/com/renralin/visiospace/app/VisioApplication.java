/*
 * Application class that starts the MiPush SDK in every process except the push service's own, and
 * reacts to its callbacks. A static block, run when the class loads and so before onCreate,
 * selects the official service and routes the SDK's log output to Log.d. onCreate calls init,
 * which skips setup when a running service in this process belongs to the ':pushservice' process;
 * otherwise it initializes the client with CallbackImpl, whose initialize result subscribes to a
 * topic and whose clicked messages open EntryActivity.
 */
package com.renralin.visiospace.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.renralin.visiospace.ui.EntryActivity;
import com.ta.TAApplication;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class VisioApplication extends TAApplication{
	private static final String TAG = "com.xiaomi.mipush";
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	/* 仅在非推送服务进程中初始化小米推送SDK */
    public boolean init() {
    	boolean shouldInit = true;
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 1000 running services for one with this process id and the push-service
        // process name; init returns true only when initialization was started.
        List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(1000);
        for (ActivityManager.RunningServiceInfo info: serviceInfos) {
            if (info.pid == Process.myPid() && (getPackageName()+":pushservice").equals(info.process)) {
            	shouldInit = false;
            	break;
            }
        }
        if (shouldInit) {
            CallbackImpl callback = new CallbackImpl();
            MiPushClient.initialize(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY", callback);
            return true;
        } else {
            return false;
        }
    }
    
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Callbacks from the push SDK; subscribe, unsubscribe and command results are only logged.
	 */
	public class CallbackImpl extends MiPushClient.MiPushClientCallback {
        @Override
        public void onUnsubscribeResult(long resultCode, String reason, String topic) {
            Log.d(TAG, "onUnsubscribeResult is called.");
        }

        @Override
        public void onSubscribeResult(long resultCode, String reason, String topic) {
            Log.d(TAG, "onSubscribeResult is called.");
        }

        @Override
        public void onReceiveMessage(String content, String alias, String topic, boolean isMsgClicked) {
            String message = "onReceiveMessage is called. " + content + ", " + alias + ", " + topic + ", " + isMsgClicked;
            Log.d(TAG, message);
            if (isMsgClicked) {
            	Intent intent = new Intent("android.intent.action.MAIN");   
                intent.addCategory("android.intent.category.LAUNCHER");  
                // NEW_TASK is needed because the start comes from the application context, not an
                // Activity; together with the MAIN action and LAUNCHER category this mirrors a
                // launcher start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ComponentName cn = new ComponentName(getApplicationContext(), EntryActivity.class);
                intent.setComponent(cn);
                startActivity(intent);
            }
        }

        @Override
        public void onInitializeResult(long resultCode, String reason, String regID) {
            // Success means code 0 with no reason; any other result shows the reason as a short
            // toast.
            if (resultCode == 0 && reason == null) {
                MiPushClient.subscribe(getApplicationContext(), "美丽中国", null);
                Log.d(TAG, "onInitializeResult is called. " + regID);
            } else {
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCommandResult(String command, long resultCode, String reason, List<String> list) {
            Log.d(TAG, "onCommandResult is called. " + command + ": " + list);
        }
    }
	
	static {
        Constants.useOfficial();
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                // Both log forms go to Log.d under the same tag; setTag is ignored.
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        
        Logger.setLogger(newLogger);
    }
}
