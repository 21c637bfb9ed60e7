/*
 * Application class that prepares shared app services and registers for push messages when the
 * process starts. onCreate first runs initServices, which initializes the config, settings, tour
 * and storage singletons and the screen metrics. It then calls registerPush, which requests
 * registration unless this process is the ":pushservice" one. The public mapManager field is
 * shared state: map screens create it on demand, and onTerminate destroys and clears it.
 */
package com.renralin.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.DisplayMetrics;

import com.baidu.mapapi.BMapManager;
import com.renralin.visiospace.ui.ScreenInfo;
import com.renralin.visiospace.ui.common.AppConfig;
import com.renralin.visiospace.ui.common.AppSettings;
import com.renralin.visiospace.ui.common.AppStorage;
import com.ta.TAApplication;
import com.zaltaria.common.TourConfig;

import java.util.Iterator;

public class BaiduMapApplication extends TAApplication {
    public static String mapApiKey = "YOUR_BAIDU_MAP_KEY";
    public BMapManager mapManager = null;
    boolean pushEnabled = true;

    static {
        com.xiaomi.mipush.sdk.a_2.a();
        com.xiaomi.mipush.sdk.b.a(new PushSdkHandler());
    }

    public static void initServices(Context paramContext) {
        AppConfig.init(paramContext);
        AppSettings.init(paramContext);
        TourConfig.init();
        AppStorage.init(paramContext);
        if (ScreenInfo.needsInit(paramContext))
            ScreenInfo.initialize(paramContext);
        // Only an Activity has a window to measure. onCreate passes the application context, so
        // from there only the ScreenInfo.initialize path runs and these three fields are not set.
        if ((paramContext instanceof Activity)) {
            Activity localActivity = (Activity) paramContext;
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            localActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            ScreenInfo.screenWidth = localDisplayMetrics.widthPixels;
            ScreenInfo.screenHeight = localDisplayMetrics.heightPixels;
            ScreenInfo.density = localDisplayMetrics.density;
        }
    }

    public boolean registerPush() {
        ActivityManager localActivityManager = (ActivityManager) getSystemService("activity");
        // 1 means register; a matching running service below clears it to 0.
        int i = 1;
        // Skip registration when this process is already the push service process
        Iterator localIterator = localActivityManager.getRunningServices(1000).iterator();
        while (localIterator.hasNext()) {
            ActivityManager.RunningServiceInfo localRunningServiceInfo = (ActivityManager.RunningServiceInfo) localIterator.next();
            if ((localRunningServiceInfo.pid == Process.myPid()) && (new StringBuilder(String.valueOf(getPackageName())).append(":pushservice").toString().equals(localRunningServiceInfo.process)))
                i = 0;
        }
        // Returns true only when registration was requested, false when this process matched the
        // push service process.
        if (i != 0) {
            com.xiaomi.mipush.sdk.c.a(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY", new PushRegisterCallback(this));
            return true;
        }
        return false;
    }

    public void onCreate() {
        initServices(getApplicationContext());
        registerPush();
        super.onCreate();
    }

    public void onTerminate() {
        if (this.mapManager != null) {
            this.mapManager.destroy();
            // Cleared so that a later map screen's initMapManager builds a fresh manager instead
            // of reusing the destroyed one.
            this.mapManager = null;
        }
        super.onTerminate();
    }
}
