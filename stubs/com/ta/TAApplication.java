// Stand-in for ThinkAndroid's TAApplication (com.ta): the library's Application base; the app's own subclass does its start-up.
package com.ta;

import android.app.Application;

public class TAApplication extends Application {
}
