/*
 * Wraps the platform toast behind one global switch: show does nothing until letItShow(true) has
 * been called. The switch starts off, so toasts stay silent by default.
 */
package com.Zenvora.Component;

import android.content.Context;

public class Toast {
    public static final int LENGTH_LONG = 1;
    public static final int LENGTH_SHORT = 0;
    private android.widget.Toast toast;
    private static boolean let_it_show = false;

    private Toast(android.widget.Toast t) {
        this.toast = t;
    }

    public static Toast makeText(Context context, String text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public void show() {
        if (let_it_show) {
            this.toast.show();
        }
    }

    public static void letItShow(boolean show) {
        let_it_show = show;
    }
}
