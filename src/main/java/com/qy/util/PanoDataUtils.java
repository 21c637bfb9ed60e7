/*
 * Downloads binary data over HTTP and keeps a file cache of it, one file per URL named by
 * FSUtil.genMapKey inside a directory built from the constructor's cache path. loadData tries
 * getFromCache first, falls back to readUrlData and, when asked, writes the bytes back through
 * saveDataToCache. Each lookup calls checkCachePath, which rebuilds mCacheFileDir when it is unset
 * or no longer exists, so mContext and mCachePath must stay valid for the object's lifetime. The
 * static helpers read whole streams, files, assets or drawables into byte arrays and are also used
 * by FSUtil.
 */
package com.qy.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PanoDataUtils {
    /**
     * Size of the read buffer (1 MB) used by the stream readers and LoadHttpUrl; it limits one
     * read, not the total data size.
     */
    private static int MAX_SIZE = 1024 * 1024;
    /**
     * Resolved cache directory, set by checkCachePath from the constructor onwards.
     */
    private File mCacheFileDir = null;
    private Context mContext = null;
    /**
     * Relative path split on '/' by checkCachePath to extend the storage base.
     */
    private String mCachePath = null;
    private static final String TAG = PanoDataUtils.class.getSimpleName();
    
    /**
     * Resolves and creates the cache directory at once, so getRootPath works right after
     * construction.
     */
    public PanoDataUtils(Context context,String CachePath) {
        mContext = context;
        mCachePath = CachePath;
        checkCachePath();
    }
    /**
     * Does not re-run checkCachePath, so it reports the last resolved directory even if that has
     * since been removed.
     */
    public String getRootPath() {
    	return mCacheFileDir.getAbsolutePath();    	
    }
    /**
     * A cached copy is returned without any network access; on a download error the exception is
     * printed and null is returned, and only non-null data is written back when toCache is true.
     */
    public byte[] loadData(String url, boolean toCache) {
        byte[] data = getFromCache(url);
        if (data != null)
            return data;

        try {
            data = readUrlData(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toCache && data != null) {
            saveDataToCache(url, data);
        }
        return data;
    }

    /**
     * Reads the whole file into memory; any failure, including a missing file, is printed and
     * yields null.
     */
    public static byte[] readData(File fp) {
        byte[] bs = null;

        try {
            bs = readBinaryInputEx(new FileInputStream(fp), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bs;
    }
    /**
     * Returns the absolute path of the URL's cache file, or null if it has not been cached; no
     * data is read.
     */
    public String getFilePath(String url)
    {
    	checkCachePath();
        String md5String = FSUtil.genMapKey(url);
        File cacheFile = new File(mCacheFileDir, md5String);
        if (cacheFile != null && cacheFile.exists()) {
        	return cacheFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Same lookup as getFilePath, answering only whether the cache file exists.
     */
    public boolean isCached(String url) {
    	checkCachePath();
        String md5String = FSUtil.genMapKey(url);
        File cacheFile = new File(mCacheFileDir, md5String);
        if (cacheFile != null && cacheFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Same lookup as getFilePath, returning the file's bytes, or null when absent or unreadable.
     */
    public byte[] getFromCache(String url) {
    	checkCachePath();
        String md5String = FSUtil.genMapKey(url);
        File cacheFile = new File(mCacheFileDir, md5String);
        if (cacheFile != null && cacheFile.exists()) {
            return readData(cacheFile);
        }
        return null;
    }

    /**
     * Overwrites any existing file for url; mCacheFileDir is expected to be resolved already by
     * the getFromCache call in loadData. Write failures are printed and swallowed.
     */
    private void saveDataToCache(String url, byte[] data) {
        String md5String = FSUtil.genMapKey(url);
        File cacheFile = new File(mCacheFileDir, md5String);
        try {
            FileOutputStream fileOut = new FileOutputStream(cacheFile);
            fileOut.write(data);
            fileOut.flush();
            fileOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same algorithm as FSUtil.genCacheDir, with the result kept in mCacheFileDir. Because of the
     * existence check, a cache directory removed while this object lives is re-created on the next
     * lookup, but while it exists a later change of mount state does not switch the base.
     */
    private void checkCachePath() {
        if (null == mCacheFileDir || !mCacheFileDir.exists()) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
            	mCacheFileDir = mContext.getCacheDir();
            else
            	mCacheFileDir = Environment.getExternalStorageDirectory();
            
            String cachePath = mCacheFileDir.getAbsolutePath();
            
            String[] strArray = mCachePath.split("/");
        	int l = strArray.length;
        	
        	int i = 0;
        	// skip leading path segments already contained in the base path
        	for( ; i < l; ++i){
        		// Substring test against the whole base path; an empty segment from a leading '/'
        		// matches at index 0 and is skipped.
        		int pos = cachePath.indexOf(strArray[i]);
        		if(-1 == pos){
        			break;
        		}
        	}
        	for(int j = i ; j < l; ++j)
        	{
        		mCacheFileDir =new File(mCacheFileDir,strArray[j]);
        		if(!mCacheFileDir.exists()) mCacheFileDir.mkdir();
        	}
        }
    }

    /**
     * Copies the named asset into memory in 1 KB chunks; returns null if the asset cannot be
     * opened or read.
     */
    public static byte[] decodeAssetResData(Context context, String resName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(resName);

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] bufferByte = new byte[1024];
            int l;
            while ((l = is.read(bufferByte)) > -1) {
                bout.write(bufferByte, 0, l);
            }
            byte[] bs = bout.toByteArray();
            bout.close();
            is.close();
            return bs;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accumulates into a ByteArrayOutputStream through a 1 MB buffer; a null stream gives null,
     * and the stream is closed only when bClose is set and reading finishes.
     */
    private static byte[] readBinaryInput(InputStream in, boolean bClose) throws Exception {
        if (in == null)
            return null;
        
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] tmpStorage = new byte[MAX_SIZE];
        int n;
        while ((n = in.read(tmpStorage)) != -1) {
            bo.write(tmpStorage, 0, n);
        }
        if (bClose)
            in.close();
        return bo.toByteArray();
    }
    /**
     * Each chunk allocates a new array of totalLen + count and copies everything so far; e.g.
     * reads of 4096 then 100 bytes produce arrays of 4096 and 4196 bytes. Empty input returns a
     * zero-length array, not null.
     */
    private static byte[] readBinaryInputEx(InputStream in, boolean bClose) throws Exception {
        if (in == null)
            return null;
        byte[] returnBuffer = null;
        int totalLen = 0;
        returnBuffer = new byte[totalLen];
        byte[] readbuffer = new byte[MAX_SIZE];
        while (true) {
			int count = in.read(readbuffer);
			if (count < 0)
				break;

			byte[] tempBuffer = new byte[totalLen + count];
			System.arraycopy(returnBuffer, 0, tempBuffer, 0,
					totalLen);
			System.arraycopy(readbuffer, 0, tempBuffer, totalLen,
					count);

			totalLen += count;
			returnBuffer = tempBuffer;
		}
        if (bClose)
            in.close();
        return returnBuffer;
    }

    /**
     * Bytes are turned into text with the platform default charset, one read chunk at a time.
     */
    public static String readStringInput(InputStream in, boolean bClose) throws IOException {
        if (in == null)
            return null;

        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            sb.append(new String(buffer, 0, n));
        }
        if (bClose)
            in.close();
        return sb.toString();
    }

    /**
     * Reads the whole response body from the status-checked getInputStreamFromUrl and closes the
     * stream afterwards.
     */
    public static byte[] readUrlData(String uri) throws Exception {
        return readBinaryInput(getInputStreamFromUrl(uri), true);
    }

    /**
     * Sets the JVM-wide http.keepAlive property to false only when the API level parsed from
     * Build.VERSION.SDK is below Froyo; on later levels it does nothing.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
    }

    /**
     * Same request settings as FSUtil.getInputStreamFromUrl: the "android" user agent and
     * 20-second connect and read timeouts. The caller owns and closes the returned stream.
     */
    private static InputStream getInputStreamFromUrl(String url) throws Exception {
        HttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(httpParameters, "android");
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpResponse response = httpClient.execute(new HttpGet(url));
        // An error page is no data: loadData then returns null and caches nothing.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + ": " + url);
        return response.getEntity().getContent();
    }

    /**
     * Renders the drawable at its intrinsic size onto a new bitmap, ARGB_8888 unless the drawable
     * reports itself opaque, then encodes it as lossless PNG. The width × height × 4 figure only
     * presizes the output buffer, e.g. 100×50 reserves 20000 bytes; a null drawable yields null.
     */
    public static byte[] drawableToByte(android.graphics.drawable.Drawable drawable) {

        if (drawable != null) {
            Bitmap bitmap = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
        return null; 
    }

    /**
     * Same chunked reader as FSUtil.LoadHttpUrl but with a 1 MB buffer and logging; a failed
     * connection gives an empty array, never null, and the final byte count is logged either way.
     */
    public static byte[] LoadHttpUrl(String url) { 
        byte[] returnBuffer = null;
        int totalLen = 0;
        returnBuffer = new byte[totalLen];  

        Log.d(TAG, "LoadHttpUrl " + url);
	
	    try {
    		URL aURL = new URL(url);
    
    		HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
    		conn.connect();
    		InputStream is = conn.getInputStream();  
    		byte[] readbuffer = new byte[MAX_SIZE];
    		while (true) {
    			int count = is.read(readbuffer);
    			if (count < 0)
    				break; 
		
    			byte[] tempBuffer = new byte[totalLen + count];
    			System.arraycopy(returnBuffer, 0, tempBuffer, 0, totalLen);
    			System.arraycopy(readbuffer, 0, tempBuffer, totalLen, count);
    		
    			totalLen += count;
    			returnBuffer = tempBuffer;
    		}
    		
    		is.close();
    	} catch (Exception e) {
    		Log.v(TAG, "LoadHttpUrl", e);
    	}

        Log.d(TAG, "totalLen " + totalLen);
        return returnBuffer; 
    }
    
    /**
     * Returns null for a missing path, otherwise readData's result, which is null on a read error.
     */
    public static byte[] readFromFile(String file_path)
    {
    	File cacheFile = new File(file_path);
        
        if (cacheFile== null) {
            return null;
        }
        
        if (cacheFile.exists()) {
        	return PanoDataUtils.readData(cacheFile);
        }
    	
    	return null;
    }
    
}
