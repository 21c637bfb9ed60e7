/*
 * Static helpers for an Android app: screen metrics from the context's DisplayMetrics, file
 * checks, copies and recursive deletes, raw HTTP downloads, loading a local image into an
 * ImageView, and building cache folders and cache key names. Asset copying walks the AssetManager
 * tree through CopyAllFile. It recurses into entries that isAssetDirectory judges to be folders
 * and hands each file to copyAssetFile, which writes it through WriteFile. The cache helpers pair
 * with FileCache2: genMapKey names the cached files and readFromFile reads them back through
 * FileCache2.readFileBytes. No state is shared beyond two constant strings.
 */
package com.VelraNex.FullScene360.Util;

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
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class FSUtil {
	
	/**
	 * Prefix of every name built by genMapKey; isAssetDirectory treats any asset name containing
	 * it as a file, even when the name has no extension.
	 */
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	
	/**
	 * 获得屏幕大小
	 * @param context
	 * @return
	 */
	public static int[] getScreenSize(Context context)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		
		// Ordered width then height, in pixels.
		return new int[] { screenWidth, screenHeight };
	}
	
	/**
	 * 获得屏幕的宽度
	 * @param context
	 * @return
	 */
	public static int getScreenW(Context context) {
		
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 获得屏幕的高度
	 * @param context
	 * @return
	 */
	public static int getScreenH(Context context) {
		
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 获取手机顶部状态栏的高度
	 * @param activity
	 * @return
	 */
	public static int getStatusBarH(Activity activity) {
		
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The visible frame starts below the status bar, so its top edge in window coordinates is
		// taken as the bar's height.
		return rectangle.top;
	}
	
	public static final String TAG = "FSUtil";
	
	/**
	 * 获得SD卡根目录下该文件的路径
	 * 
	 * @param filename
	 * @return
	 */
	public static String getRootPath(String filename) {
		File sdPath = Environment.getExternalStorageDirectory();
		// Gives an empty string when no external storage directory is reported; otherwise the name
		// is joined with one slash.
		return sdPath != null ? sdPath.getAbsolutePath() + "/" + filename : "";
	}
	
	/**
	 * 通过 AssetManager复制所有该目录的文件(包含子目录)
	 * 
	 * @param assetMgr
	 * @param path
	 * @param out
	 */
	public static void CopyAllFile(AssetManager assetMgr, String path, String out, Map<String, String> shortName2Name) {
		try {
			// Entries are listed one folder level at a time, and a subfolder recurses with its
			// full asset path, so the output keeps the same layout under out. An IOException is
			// printed and ends only this level, leaving files already copied in place.
			String[] fileNames = assetMgr.list(path);

			for (int i = 0; i < fileNames.length; i++) {
				// A name with no dot and no cache prefix is treated as a folder, so extensionless
				// names are recursed into rather than copied.
				if (isAssetDirectory(fileNames[i])) {
					String srcFile = path + "/" + fileNames[i];
					CopyAllFile(assetMgr, srcFile, out, shortName2Name);
				} else {
					Log.v("Assets:", path + "/" + fileNames[i]);
					// The asset path is passed unchanged so the source can be opened;
					// shortName2Name only changes the name written.
					copyAssetFile(assetMgr, out, path + "/" + fileNames[i], shortName2Name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除该路径下的文件，包含目录
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean DeleteFolder(String fileName) {
		File file = new File(fileName);
		// A missing path gives false; a file is deleted directly, and a folder is emptied
		// recursively before it is removed.
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile()) {
				return deleteFile(fileName);
			} else {
				return deleteDirectory(fileName);
			}
		}
	}
	
	/**
	 * 判断文件是否存在
	 * @param fullFilename
	 * @return
	 */
	public static boolean IsFileExist(String fullFilename) {
		boolean isExist = false;

		if (fullFilename != null) {
			File file = new File(fullFilename);
			if (file != null && file.exists()) {
				isExist = true;
			}
		}

		return isExist;
	}
	
	public static boolean IsFileNet(String strFullPath)
	{
	    // Any path containing "http" anywhere, not only as a prefix, counts as a network path.
	    return strFullPath.contains("http");
	}
	
    /**
     * 判断文件夹是否存在
     * @param DirName
     * @return
     */
    public static boolean IsDirExist(String DirName) {
		boolean isExist = false;
		// Only existence is checked, so an existing regular file also gives true.
		File folder = new File(DirName + File.separator);
		if (folder != null && folder.exists()) {
			isExist = true;
		}
		return isExist;
	}
    
    /**
     * 判断文件夹是否存在，并且里面有至少1个文件
     * @param DirName
     * @return
     */
    public static boolean IsDirExistFiles(String DirName){
        boolean bRet = false;
        File folder = new File(DirName + File.separator);
        if (folder != null && folder.exists()) {
            String[] filelist = folder.list();
            // At least one entry, file or subfolder, must be listed for true.
            if (filelist.length > 0) {
                bRet = true;
            }
        }  
        return bRet;
    }

    
	/**
	 * 将输入流写入文件的方法
	 * @param fullFilename 文件的全路径
	 * @param input 当为网络文件时，传入的为网络文件的输入流
	 */
	public static void WriteFile(String fullFilename, InputStream input) {
		try { 
			File file = new File(fullFilename); 
			FileOutputStream output = new FileOutputStream(file); 
			byte[] buffer = new byte[1024]; 
			int nCnt;
			// Copies in 1024-byte chunks until read reports no more data, overwriting any existing
			// file; the input stream stays open for the caller.
			while ( (nCnt = input.read(buffer)) > 0) { 
				output.write(buffer, 0, nCnt); 
			}   
			output.close();
		} 
		catch (Exception e) {   
			e.printStackTrace();   
		}
	}
	
	/**
	 * 将网络图片读取成输入流
	 * @param url_path 文件的下载地址
	 * @return
	 * @throws Exception
	 */
	public static InputStream getInputStreamFromUrl(String url_path)
			throws Exception {

		// 设置连接网络参数
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both the connection timeout and the read timeout are 20000 ms. The body is returned
		// whatever the HTTP status, and the caller must close it.
		HttpProtocolParams.setUserAgent(httpParameters, "android");
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		// 开始连接网络
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet get = new HttpGet(url_path);
		HttpResponse httpResponse = client.execute(get);

		HttpEntity httpEntity = httpResponse.getEntity();  
		return httpEntity.getContent();
	}
	
	/**
	 * 从当前路径中读取到ImageView
	 * @param imgView ImageView控件
	 * @param fullFilename 文件的全路径
	 * @param ctx 涉及到线程模式，传入当前的Activity
	 */
	public static void updateImageViewFromPath(final ImageView imgView, String fullFilename, final Context ctx){
		
		// 读取文件到ImageView
		if (!IsFileExist(fullFilename)) {
			return;
		}
		
		try {
			FileInputStream stream = new FileInputStream(new File(fullFilename));
			if (stream != null) {
				// Decoding runs on the calling thread and only setImageBitmap is posted to the
				// main looper, so a worker thread may call this with a ctx; with a null ctx the
				// caller must already be on the UI thread.
				final Bitmap bitmap = BitmapFactory.decodeStream(stream);
				if (bitmap != null) {
					if (ctx != null) {
						new Handler(ctx.getMainLooper()).post(new Runnable() {
							public void run() {
								imgView.setImageBitmap(bitmap);
							}
						});
					} else {
						imgView.setImageBitmap(bitmap);
					}
				}
				stream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取网络上的文件
	 * @param urlPath 文件的网络路径
	 * @return 文件的字节数据
	 */
	public static byte[] LoadHttpUrl(String urlPath) 
	{
		// Starts empty, so a failed connection gives a zero-length array rather than null; bytes
		// read before a failure are kept.
		byte[] bytes = new byte[0];
		try 
		{
			URL url = new URL(urlPath);
			HttpURLConnection urlConnet = (HttpURLConnection) url.openConnection();
			urlConnet.connect();
			InputStream is = urlConnet.getInputStream();
			byte[] raw = new byte[1024 * 1024];
			int readLen = 0;
			int offset = 0;
			while (true) {
				readLen = is.read(raw);
				if (readLen < 0)
					break;
				// Each read grows the result by exactly readLen and copies all earlier bytes
				// again: reads of 1000 and then 500 bytes give arrays of 1000 and then 1500.
				byte[] temp = new byte[offset + readLen];
				System.arraycopy(bytes, 0, temp, 0, offset);
				System.arraycopy(raw, 0, temp, offset, readLen);
				offset += readLen;
				bytes = temp;
			}
			is.close();
		} 
		catch (Exception e) 
		{
			Log.v(TAG, "LoadHttpUrl", e);
		}

		return bytes;
	}
	
	/**
	 * 新建文件夹（包含多层级结构）
	 * @param filepath 文件的保存路径
	 */
	public static void CreateDir(String filepath) {
		// Each segment after the first is created in order, so parents exist before their
		// children; for "/sdcard/a/b" the first segment is empty and the folders made are
		// "/sdcard", "/sdcard/a" and "/sdcard/a/b".
		String[] paths = filepath.split("/");
		int length = paths.length;
		if (length >= 1)
		{
			File file = new File(paths[0]);
			for (int i = 1; i < length; i++)
			{
				file = new File(file, paths[i]);
				if(!file.exists()) {
					file.mkdir();
				}
			}
		}
	}

	/**
	 * 获得注册缓存的文件夹路径
	 * @param path 文件的保存路径
	 * @param context 当前文件的保存上下文
	 * @return 文件夹路径
	 */
	public static String genCacheDir(String path, Context context) {
		File file = null;
		// Uses the app's private cache folder when external storage is not mounted, and the
		// external storage root otherwise.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getCacheDir();
		} else {
			file = Environment.getExternalStorageDirectory();
		}
		String rootDir = file.getAbsolutePath();
		
		int i = 0;
		String[] paths = path.split("/");
		int length = paths.length;
		// Leading segments already found in the root path are skipped, so a full path can be
		// passed. For root "/storage/emulated/0" and path "/storage/emulated/0/app/cache", the
		// segments "", "storage", "emulated" and "0" are skipped, then "app" and "cache" are
		// created. The match is by substring, so a short segment is skipped wherever it occurs in
		// the root.
		while (i < length && -1 != rootDir.indexOf(paths[i]))
			++i;
		while (i < length) {
			file = new File(file, paths[i]);
			if(!file.exists()) {
				file.mkdir();
			}
			++i;
		}
				
		return file.getAbsolutePath();
	}

	/**
	 * 将网络地址转换为key，在注册缓存的map中使用
	 * @param url 网络路径，本地路径
	 * @return 
	 */
	public static String genMapKey(String url) {
		// The same url always yields the same prefix-plus-hex file name.
		String md5tmp = Md5Util.md5(url);
		md5tmp = md5tmp.replace("*", "");
		return CACHE_FILENAME_PREFIX + md5tmp;
	}
	
	/**
	 * 获取文件的字节数据
	 * @param full_path 文件的全路径
	 * @return
	 */
	public static byte[] readFromFile(String full_path)
	{
		File file = new File(full_path);
		if (file != null && file.exists())
		{
			// Null when the file is missing.
			return FileCache2.readFileBytes(file);
		}
		return null;	
	}
	
	
	private static boolean isAssetDirectory(String name) {
		return -1 == name.lastIndexOf(".") && -1 == name.indexOf(CACHE_FILENAME_PREFIX);
	}

	private static void copyAssetFile(AssetManager am, String rootOut, String path, Map<String, String> shortName2Name) {
		// For "img/a.png" the short name is "a.png", the subfolder "img" and the target rootOut +
		// "/img/a.png", or the mapped name in that subfolder when the map has "a.png".
		int separateIndex = path.lastIndexOf("/");
		if (-1 == separateIndex) {
			separateIndex = 0;
		}
		String shortname = (-1 != separateIndex) ? path.substring(separateIndex + 1, path.length()) : path;
		Log.d(TAG, shortname);
		if(shortName2Name != null && shortName2Name.containsKey(shortname)){
				shortname = shortName2Name.get(shortname);
				Log.d(TAG, shortname);
		}
		String subdir = path.substring(0, separateIndex);
		String dirname = rootOut + "/" + subdir;
		String assetsTofile = dirname + "/" + shortname;

		try {
			File tempFile = new File(dirname);
			if (!tempFile.exists()) {
				if(tempFile.mkdirs()){
					System.out.println("mk dir");
				}				
			}
			
			File outf = new File(assetsTofile);
			// An existing target is kept, so repeated copies only add missing files.
			if(outf == null || !outf.exists()){
				InputStream is = am.open(path);
				WriteFile(assetsTofile, is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean deleteFile(String fileName) {
		boolean bResult = false;
		File file = new File(fileName);
		// Only regular files are removed here; a folder path gives false.
		if (file.isFile() && file.exists()) {
			bResult = file.delete();
		}
		return bResult;
	}

	private static boolean deleteDirectory(String sPath) {
		boolean flag = false;
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		// Children are deleted depth first. The first failure stops the loop and returns false,
		// leaving the remaining entries and this folder in place.
		File[] files = dirFile.listFiles();
		// 删除文件夹中的所有文件包括子目录
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
			// 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
}
