// Stand-in for afinal's FinalBitmap (net.tsz.afinal): loads an image URL on a worker thread and shows it in an ImageView.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private int loadingImage = 0;
	/** The last URL asked for each view, so that an older, slower load does not overwrite it. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** The drawable a view shows while its image loads. */
	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** Call on the main thread. A URL that fails to load leaves the loading image. */
	public void display(final ImageView imageView, final String url) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		wanted.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Fetches on every call, with no memory or disk cache, unlike afinal's FinalBitmap, which
		// caches loaded bitmaps.
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
