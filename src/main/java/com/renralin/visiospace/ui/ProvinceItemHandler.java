/*
 * Runs on the thread whose Looper was current when it was created, and passes a decoded Bitmap
 * from a background load to its ProvinceItemView; null bitmaps are dropped.
 */
package com.renralin.visiospace.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class ProvinceItemHandler extends Handler {
	
	private ProvinceItemView view;

	public ProvinceItemHandler(ProvinceItemView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap d = (Bitmap) msg.obj;
		boolean first_load = (msg.arg1 != 0);
		if (d != null) {
			view.loadDrawableSuccess(d, first_load);
		}
	}
}
