// Stand-in for the Umeng social SDK's share image: names a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	@Override
	public String toString() {
		return "UMImage(res 0x" + Integer.toHexString(resId) + ")";
	}
}
