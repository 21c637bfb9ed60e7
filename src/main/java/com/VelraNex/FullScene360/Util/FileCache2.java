/*
 * Disk cache of bytes fetched by url, stored as files named by FSUtil.genMapKey. The folder is
 * built from the cache path under external storage or, when that is not mounted, under the app's
 * cache folder. loadBytes reads the cached file when present; otherwise it downloads with a GET
 * that accepts only status 200 and saves the result when asked. ensureCacheDir runs in the
 * constructor and before each lookup, so a deleted folder is recreated. Static helpers read whole
 * streams and decode downsampled bitmaps from streams or assets.
 */
package com.VelraNex.FullScene360.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class FileCache2 {

    private static final String logTag = FileCache2.class.getSimpleName();

    /**
     * Chunk size for both stream readers; each call allocates its own buffer of this size.
     */
    private static int bufferSize = 1024 * 1024; // 1M

    private File cacheDir = null;
    private Context context = null;
    private String cachePath = null;

    public FileCache2(Context ctx, String path) {
        context = ctx;
        cachePath = path;
        ensureCacheDir();
    }

    public byte[] loadBytes(String url, boolean cache) {
        // A cached copy always wins. A failed download leaves bytes null, writes nothing and
        // returns null.
        byte[] bytes = getCachedBytes(url);
        if (bytes == null) {
            try {
                bytes = downloadBytes(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cache && (bytes != null)) {
                saveToCache(url, bytes);
            }
        }
        return bytes;
    }

    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        try {
            // An empty file gives a zero-length array; any exception is printed and gives null.
            bytes = readStreamGrowing(new FileInputStream(file), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public String getCachedPath(String url) {
        ensureCacheDir();

        String key = FSUtil.genMapKey(url);
        File file = new File(cacheDir, key);
        // Null when nothing is cached for this url.
        return (file != null && file.exists()) ? file.getAbsolutePath() : null;
    }

    public byte[] getCachedBytes(String url) {
        ensureCacheDir();

        String key = FSUtil.genMapKey(url);
        File file = new File(cacheDir, key);
        return (file != null && file.exists()) ? readFileBytes(file) : null;
    }

    private void saveToCache(String url, byte[] bytes) {
        String key = FSUtil.genMapKey(url);
        // Uses the cacheDir resolved by an earlier ensureCacheDir, which loadBytes gets through
        // getCachedBytes; an existing entry is overwritten.
        File file = new File(cacheDir, key);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureCacheDir() {
        // Resolved again only when unset or gone from disk, in the same way as FSUtil.genCacheDir:
        // leading path segments already found in the root path are skipped and the rest are
        // created one level at a time.
        if (cacheDir == null || !cacheDir.exists()) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = context.getCacheDir();
			} else {
				cacheDir = Environment.getExternalStorageDirectory();
			}

			String rootDir = cacheDir.getAbsolutePath();

			int i = 0;
			String[] paths = cachePath.split("/");
			int length = paths.length;
			while (i < length && -1 != rootDir.indexOf(paths[i]))
			{
				++i;
			}
			while (i < length)
			{
				cacheDir = new File(cacheDir, paths[i]);
				if (!cacheDir.exists()) {
					cacheDir.mkdir();
				}
				++i;
			}
        }
    }

    private static byte[] readStream(InputStream stream, boolean closeInputStream) throws Exception {
        byte[] bytes = null;
        if (stream != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            // Collects everything until end of stream; a null stream, such as a non-200 answer
            // from openHttpStream, gives null.
            while((bytesRead = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            if (closeInputStream) {
                stream.close();
            }
            bytes = baos.toByteArray();
        }
        return bytes;
    }

    private static byte[] readStreamGrowing(InputStream stream, boolean closeInputStream) throws Exception {
        byte[] bytes = null;
        if (stream != null) {
            bytes = new byte[0];
            byte[] raw = new byte[bufferSize];
            int readLen = 0;
            int offset = 0;
            while (true) {
                readLen = stream.read(raw);
                if (readLen < 0)
                    break;
                // Each read reallocates and copies all earlier bytes: reads of 1 MB, 1 MB and then
                // 300 KB give arrays of 1 MB, 2 MB and then 2.3 MB.
                byte[] temp = new byte[offset + readLen];
                System.arraycopy(bytes, 0, temp, 0, offset);
                System.arraycopy(raw, 0, temp, offset, readLen);
                offset += readLen;
                bytes = temp;
            }
            if (closeInputStream) {
                stream.close();
            }
        }
        return bytes;
    }

	public static byte[] downloadBytes(String urlPath) throws Exception {
        // Only a 200 answer's body is read, any other status gives null; both timeouts are
        // 20000 ms.
        return readStream(openHttpStream(urlPath), true);
    }

    private static InputStream openHttpStream(String urlPath) throws Exception {
		// 设置连接网络参数
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(httpParameters, "android");
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		// 开始连接网络
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(urlPath);
        HttpResponse httpResponse = client.execute(get);
        // The body of any status other than 200 is never read.
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            return null;

        HttpEntity httpEntity = httpResponse.getEntity();  
        return httpEntity.getContent();
    }

    public static Bitmap decodeSampledBitmap(InputStream stream, int width, int height) {

        if (stream == null)
            return null;

        final BitmapFactory.Options options  = new BitmapFactory.Options();

        // Sizing runs only when at least one bound is positive; with both zero or negative, the
        // image decodes at full size.
        if (height > 0 || width > 0) {
            // First decode with inJustDecodeBounds=true to check dimensions, then go back to the
            // mark so that the second decode reads the stream from its start
            if (!stream.markSupported())
                stream = new BufferedInputStream(stream);
            stream.mark(Integer.MAX_VALUE);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            try {
                stream.reset();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Calculate inSampleSize
            // Raw height and width of image
            final int rawWidth = options.outWidth;
            final int rawHeight = options.outHeight;

            double wScale = 1;
            double hScale = 1;
            // A bound that is not positive leaves its ratio at 1. For a 4000x3000 image with
            // bounds 1000 by 1000, the ratios are 4 and 3 and inSampleSize becomes 4. The larger
            // ratio is kept so both sides fit, and a value below 1 is raised to 1 so images are
            // never enlarged.
            if (width > 0) wScale = (double)rawWidth / (double)width;
            if (height > 0) hScale = (double)rawHeight / (double)height;

            double scale = Math.max(wScale, hScale);
            scale = Math.max(scale, 1);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The cast truncates, so a ratio of 2.9 samples by 2 and the bitmap can exceed the
            // requested bounds.
            options.inSampleSize = (int) scale;
        }
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeStream(stream, null, options);
    }

    public static Bitmap decodeAssetBitmap(Context ctx, String path, int width, int height) {
        InputStream stream = null;
        try {
            // A missing asset leaves stream null, which decodeSampledBitmap turns into a null
            // bitmap.
            stream = ctx.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodeSampledBitmap(stream, width, height);
    }
}
