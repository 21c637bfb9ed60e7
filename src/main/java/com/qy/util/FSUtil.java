/*
 * Static helpers for screen metrics, external-storage paths, asset extraction, recursive deletion
 * and raw HTTP downloads. CopyAllFile walks the asset tree and hands each leaf to createFile,
 * which builds the destination directory and passes the open asset stream to WriteFile.
 * DeleteFolder dispatches to deleteFile or to deleteDirectory, which recurses depth-first and
 * stops at the first failure. genMapKey produces the cache file names that PanoDataUtils looks up,
 * and readFromFile reads such a file through PanoDataUtils.readData. Apart from two constants, the
 * class keeps no state between calls.
 */
package com.qy.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class FSUtil {
	public static final String TAG = "FSUtil";
	/**
	 * Prepended by genMapKey to every hashed key, so all cache files share one name prefix.
	 */
	private static final String CACHE_FILENAME_PREFIX = "cache_";
/**
* @param context
get  application  width  and  height
*/
 public static int[] getScreenSize(Context context){
 // Index 0 holds the width and index 1 the height, in pixels, read from the display metrics of the
 // context's resources.
 int[] size = new int[2];
 DisplayMetrics metric = context.getResources().getDisplayMetrics();
 size[0] = metric.widthPixels;
 size[1] = metric.heightPixels; 
 return size;
	}

	/**
	 * Same value as getScreenSize()[0], without allocating the array.
	 */
	public static int getScreenW(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		return metric.widthPixels;
	}

	/**
	 * Same value as getScreenSize()[1], without allocating the array.
	 */
	public static int getScreenH(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		return metric.heightPixels;
	}	 
/**
* get the height of statusBar
* @param activity  可获取 状态栏的高度,
*/  
public static int getStatusBarH(Activity activity)  
{  
    // The decor view's visible display frame starts below the status bar, so its top coordinate is
    // taken as the bar's height.
    Rect frame = new Rect();  
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
    return frame.top;
}

/**
 * Joins the external storage root and RootPath with '/', e.g. root "/sdcard" and "pano" give
 * "/sdcard/pano"; "" is returned only when the storage directory is null, and the mount state is
 * not checked.
 */
public static String getRootPath(String RootPath)
    {
        File SDCardDir =  android.os.Environment.getExternalStorageDirectory(); 
        if (SDCardDir != null)
           return SDCardDir.getAbsolutePath() + "/" +  RootPath;
        return "";
    }
    
    /**
     * 递归遍历所有文件列表,这个方法将复制所有assets目录下所有文件到指定目录
     * @param _AssetManager
     * @param _RootDir 源目录
     * @param _DstDirPath 目标目录
     */
	public static void CopyAllFile(AssetManager _AssetManager, String _RootDir, String _DstDirPath) {
		// Each listed name is joined onto _RootDir and either recursed into with the same
		// destination or copied so that it keeps its asset-relative path under _DstDirPath. Only
		// an IOException from list aborts the entries at this level, and the caller sees no error.
		try {
			String[] _ListFile = _AssetManager.list(_RootDir);
			for(int i = 0 ; i < _ListFile.length ; ++ i) {
				// Directory versus file is decided from the name alone (see IsDir), not by asking
				// the AssetManager.
				if(IsDir(_ListFile[i])) {
					CopyAllFile(_AssetManager, _RootDir + "/" + _ListFile[i], _DstDirPath);
				} else {
					Log.v("Assets:",_RootDir + "/" + _ListFile[i]);
					createFile(_AssetManager, _DstDirPath , _RootDir + "/" + _ListFile[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	/**
     * 将assets目录下的文件复制到目标目录
     * @param _AssetManager
     * @param DstDirPath 目标目录
     * @param FileName assets中的文件路径
     */
    private static void createFile(AssetManager _AssetManager, String DstDirPath, String FileName) {
    	// Splits FileName at its last '/' to get the parent part; e.g. DstDirPath "/d" and
    	// FileName "img/a/b.png" give DirPath "/d/img/a" and filePath "/d/img/a/b.png". With no
    	// '/' nPos becomes 0, so DirPath is DstDirPath plus a trailing slash.
    	int nPos = FileName.lastIndexOf("/");
    	if(-1 == nPos) nPos = 0;
    	
    	String DirPath = DstDirPath +  "/" + FileName.substring(0, nPos);
    	String filePath = DstDirPath + "/" + FileName;
    	
		try {
	        File dir = new File(DirPath);
	        //判断文件夹是否存在,如果不存在就创建文件夹
	        if (!dir.exists()) {
	        	System.out.println("\u7455\u4f78\u74e8\u934c\u3127\u6b91\u9429\ue1bc\u7d8d\u6d93\u5d85\u74e8\u9366?");
	        	//创建文件夹
	            if(dir.mkdirs()) {
	            	System.out.println("\u5bb8\u832c\u7ca1\u9352\u6d98\u7f13\u93c2\u56e6\u6b22\u701b\u6a3a\u504d\u9429\ue1bc\u7d8d");
	            } else {
	            	System.out.println("\u9352\u6d98\u7f13\u9429\ue1bc\u7d8d\u6fb6\u8fab\u89e6");
	            }
	        } 
			// WriteFile catches its own errors, so this close runs whenever open succeeded.
			InputStream ins = _AssetManager.open(FileName);
			/*
			 * 下面就是将文件流转化为一个文件的方法了.
			 */
			
			WriteFile(filePath,ins);
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * True exactly when the name contains no '.', e.g. "textures" gives true while "a.png" and
	 * "v1.0" give false.
	 */
	private static boolean IsDir(String FileName)
	{
		return -1 == FileName.lastIndexOf(".");		
	}
	
	/**
	 * 删除目录
	 * @param filePath
	 * @return
	 */
	public static boolean DeleteFolder(String filePath) {
		// Returns false for a missing path; otherwise a plain file goes to deleteFile and a
		// directory to the recursive deleteDirectory, whose result is passed back.
		File file = new File(filePath);
		if (!file.exists())
			return false;
		else {
			if (file.isFile()) 
				return deleteFile(filePath);
			else 
				return deleteDirectory(filePath);
		}
	}
	
    /**
     * True only for a non-null path that exists, whether it names a file or a directory.
     */
    public static boolean IsFileExist(String filePath)
    {    	
    	boolean bExsit = false;
    	if(null != filePath){
    		File file = new File(filePath);
        	if(null != file){
        		if(file.exists()){
        			bExsit = true;
        		}        		
        	}    		
    	}
    	
    	return bExsit;
    }
    
    /**
     * Matches "http" anywhere in the string, so both http and https URLs count; a null path throws
     * NullPointerException.
     */
    public static boolean IsFileNet(String filePath)
    {
    	return filePath.indexOf("http") != -1;
    }
    
    public static boolean IsDirExist(String Dir)
    {
    	boolean exsit = false;
    	// The appended separator does not change the existence check, since File drops a trailing
    	// separator when it normalizes the path.
    	File file = new File(Dir + File.separator);
    	if(null != file)
    	{
    		if(file.exists())
    			exsit = true;
    	}
    	return exsit;
    }
    
    public static boolean IsDirExistFiles(String Dir)
    {
    	boolean exsit = false;
    	File file = new File(Dir + File.separator);
    	if(null != file)
    	{
    		if(file.exists()){
    			// Precondition: Dir must name a directory, because list() returns null for an
    			// existing plain file.
    			if(file.list().length > 0){
    				exsit = true;    				
    			}
    		}
    	}
    	return exsit;
    }   
    
    /**
     * 复制文件
     * @param filePath
     * @param ins
     */
	public static void WriteFile(String filePath, InputStream ins) {
		// Copies ins into filePath in 1 KB chunks, creating or truncating the file; the parent
		// directory must already exist, as createFile ensures. The caller keeps ownership of ins
		// and closes it, and errors are printed and swallowed.
		try {
			File file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int byteCount = 0;
			while ((byteCount = ins.read(buf)) > 0) {
				fos.write(buf, 0, byteCount);
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Sends a GET with 20-second connect and read timeouts and returns the body stream unread, so
     * the caller must consume and close it; the response status is not inspected.
     */
    public static InputStream getInputStreamFromUrl(String url) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(httpParameters, "android");
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpClient.execute(new HttpGet(url));
		return response.getEntity().getContent();
	}
    
    /**
     * Decodes the file into a Bitmap on the calling thread; with a non-null Context the view
     * update is posted to the main looper, so this may run on a worker thread, while a null
     * Context sets the bitmap directly and the caller must then be on the UI thread. A missing
     * file, undecodable image or IO error leaves the view unchanged.
     */
    public static void updateImageViewFromPath(final ImageView img,final String path, Context ct)
	{
		if(IsFileExist(path)){
			try {
				FileInputStream in = new FileInputStream(new File(path));
				if(null != in){
					final Bitmap bmp = BitmapFactory.decodeStream(in);
					if(null != bmp){
						if(null != ct){
							Handler mainHandler = new Handler((ct.getMainLooper()));
							Runnable runnable = new Runnable()
							{
								@Override
								public void run()
								{
									img.setImageBitmap(bmp);
								}
							};			
							mainHandler.post(runnable);							
						}
						else{
							img.setImageBitmap(bmp);
						}
					}
					in.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();	
			}catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
    
    public static byte[] LoadHttpUrl(String url)
    {
    	// Starting from an empty array means a failed connection returns a zero-length array,
    	// never null, and bytes read before an exception are kept. Each chunk reallocates and
    	// copies all earlier bytes, e.g. chunks of 1000 and 500 bytes produce arrays of 1000 then
    	// 1500.
    	int totalLen = 0;
    	byte[] returnBuffer = new byte[totalLen];

    	try {
    		URL aURL = new URL(url);

    		HttpURLConnection conn = (HttpURLConnection) aURL
    				.openConnection();
    		conn.connect();
    		InputStream is = conn.getInputStream();
    		byte[] readbuffer = new byte[1024 * 1024];
    		while (true) {
    			int count = is.read(readbuffer);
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
    		
    		is.close();
    	} catch (Exception e) {
    		Log.v(TAG, "LoadHttpUrl", e);
    	}
    	return returnBuffer;
    }
    
    /**
     * Each segment after the first is appended and made with mkdir if missing, so a parent exists
     * before its child; e.g. "/a/b" splits into "", "a", "b" and creates "/a" then "/a/b".
     */
    public static void CreateDir(String path)
    {
    	String[] strArray = path.split("/");
    	int l = strArray.length;
    	
    	if(l >= 1)
    	{
    		File dir = new File(strArray[0]);
	    	for(int j = 1; j < l; ++j)
	    	{
	    		dir =new File(dir,strArray[j]);
	    		if(!dir.exists()) dir.mkdir();
	    	}
    	}
    }
    
    /**
     * Uses the app cache dir when external storage is not mounted, otherwise the external root,
     * then appends the segments of cacheRelPath, creating each missing one, and returns the
     * resulting absolute path. PanoDataUtils.checkCachePath repeats this logic.
     */
    public static String genCacheDir(String cacheRelPath,Context context)
	{
    	File cacheFileDir = null;
        
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        	cacheFileDir = context.getCacheDir();
        else
        	cacheFileDir = Environment.getExternalStorageDirectory();
        
        String cachePath = cacheFileDir.getAbsolutePath();
        
        String[] strArray = cacheRelPath.split("/");
    	int l = strArray.length;
    	int i = 0;
    	// skip leading path segments already contained in the base path
    	for( ; i < l; ++i){
    		// This is a substring test against the whole base path; e.g. base
    		// "/storage/emulated/0" with "0/pano" skips "0" and stops at "pano", and an empty
    		// first segment from a leading '/' matches at index 0.
    		int pos = cachePath.indexOf(strArray[i]);
    		if(-1 == pos){
    			break;
    		}
    	}
    	for(int j = i ; j < l; ++j)
    	{
    		cacheFileDir =new File(cacheFileDir,strArray[j]);
    		if(!cacheFileDir.exists()) cacheFileDir.mkdir();
    	}
    	
        return cacheFileDir.getAbsolutePath();
	}
    
    /**
     * Hashes origin_str with MD5Util.getStringMD5, removes any '*' from the hash and adds the
     * prefix; PanoDataUtils finds a URL's cache file again by recomputing this key.
     */
    public static String genMapKey(String origin_str) {    	
    	String key = MD5Util.getStringMD5(origin_str);
		return CACHE_FILENAME_PREFIX + key.replace("*", "");
	}
    
    /**
     * Returns null for a missing path, otherwise the whole content via PanoDataUtils.readData,
     * which itself yields null on a read error.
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
    /**
	 * 删除文件
	 * 
	 * @param filePath
	 * @return
	 */
	private static boolean deleteFile(String filePath) {
		// Deletes only regular files; a directory or missing path gives false and nothing is
		// touched.
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 删除目录及目录下的文件
	 * 
	 * @param filePath
	 *            要删除的目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	private static boolean deleteDirectory(String filePath) {
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator))
			filePath = filePath + File.separator;
		File dirFile = new File(filePath);
		// A missing path or a plain file is refused, so this method removes nothing when its root
		// is not a directory.
		if (!dirFile.exists() || !dirFile.isDirectory())
			return false;
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Children go first because File.delete fails on a non-empty directory; the first failure
		// stops the walk and returns false, leaving earlier deletions in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}// 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// Reached only when every child was removed, so the directory's own deletion decides the
		// result.
		return dirFile.delete();
	}
}
