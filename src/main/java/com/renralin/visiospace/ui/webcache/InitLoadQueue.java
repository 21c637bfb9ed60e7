/*
 * A singleton with no state. createInstance makes it once and ignores the context, getInstance
 * returns it or null, and destroyInstance clears the reference.
 */
package com.renralin.visiospace.ui.webcache;

import android.content.Context;

public class InitLoadQueue {

    private static InitLoadQueue instance = null;

    private InitLoadQueue(Context context) {
    }

    public static InitLoadQueue createInstance(Context context) {
        if (instance == null) {
            instance = new InitLoadQueue(context);
        }
        return instance;
    }

    public static void destroyInstance() {

        instance = null;
    }

    public static InitLoadQueue getInstance() {
        return instance;
    }

}
