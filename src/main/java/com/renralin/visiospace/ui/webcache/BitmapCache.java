/*
 * Keeps decoded bitmaps in one process-wide LRU memory cache, keyed by file path or by resource id
 * text, and decodes missing ones from files, resources or byte arrays. createInstance must run
 * before getInstance returns anything but null, and destroyInstance empties the cache and drops
 * it. Every cache access locks the shared static sync_obj. The static gen helpers first read only
 * the image bounds, then pick an integer sample size so the result fits roughly within 800 by 200,
 * and decode in RGB_565.
 */
package com.renralin.visiospace.ui.webcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class BitmapCache {
    /**
     * Capacity handed to LruMemoryCache: 1024 * 1024 * 4 = 4194304.
     */
    final private int max_size = 1024 * 1024 * 4;	// 默认最大4MB cache
    private LruMemoryCache<String, Bitmap> mCache = null;
    /**
     * A zero-length array used purely as the monitor that serialises all reads, writes and
     * removals on mCache.
     */
    public static final byte[] sync_obj = new byte[0];
    private static BitmapCache instance = null;
    BitmapFactory.Options minMemoryBitmapOption;
    // 其他全局变量
    private static final double s_limit_width = 800;
    private static final double s_limit_height = 200;
    private boolean useOptimizeMemory = true;

    private BitmapCache(){
        mCache = new LruMemoryCache<String, Bitmap>(max_size);
        minMemoryBitmapOption = new BitmapFactory.Options();
        minMemoryBitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
        minMemoryBitmapOption.inPurgeable = true;
        minMemoryBitmapOption.inInputShareable = true;
        minMemoryBitmapOption.inSampleSize = 2;
    }

    /**
     * The context is not used. The first call builds the cache, and later calls return that same
     * object.
     */
    public static BitmapCache createInstance(Context context){
        if(instance == null){
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Empties the cache before clearing the reference, so a later createInstance starts from an
     * empty cache.
     */
    public static void destroyInstance(){
        if(instance != null){
            instance.destroyAllCaches();
        }
        instance = null;
    }

    public static BitmapCache getInstance(){
        return instance;
    }

    // 清空资源
    public void destroyAllCaches()
    {
        synchronized (sync_obj) {
            mCache.removeAll();
        }
    }

    public void setUseOptimizeMemory(boolean val)
    {
    }

    // 帮助函数，将图片插入cache
    public void cacheBitmap(String map_key,Bitmap bitmap)
    {
    	// A null key or bitmap is ignored, so the cache never holds null entries.
    	if(bitmap == null || map_key == null)
    		return;
    	synchronized (sync_obj) 
    	{
            mCache.put(map_key, bitmap);
    	}
    }

    // 获取cache的图片
    public Bitmap getCacheBitmap(String map_key)
    {
        Bitmap ret = null;
    	synchronized (sync_obj)
    	{
    		ret = mCache.get(map_key);
    	}
    	return ret;
    }

    // 帮助函数，删除cache的项
    public void removeCachedBitmap(String map_key)
    {
    	// getCacheBitmap takes sync_obj again while it is already held; Java monitors are
    	// reentrant, so this nests without blocking. The removed bitmap is recycled, so no caller
    	// may still draw it afterwards.
    	synchronized(sync_obj)
    	{
    		Bitmap old = getCacheBitmap(map_key);
    		if(old != null)
    		{
    			mCache.remove(map_key);
    			old.recycle();
    		}
    	}
    }

    // 从文件读入图像
    // 在cache中，已有的直接返回，若无则新读入
    public Bitmap loadFileBitmap(String file_path) {
        // The file path itself is the cache key, so the same path always returns the first decoded
        // bitmap until it is evicted or removed.
        Bitmap ret = getCacheBitmap(file_path);
        if(ret == null){
            try {
                Bitmap bitmap = genBitmapFromFile(file_path);
                if(bitmap != null){
                	cacheBitmap(file_path,bitmap);
                	ret = bitmap;
                }
            } catch (Exception | OutOfMemoryError e) {
                // Any Exception or running out of memory while decoding clears the whole memory
                // cache and yields null.
                destroyAllCaches();
                ret = null;
            }
        }
        return ret;
    }
    // 从Res载入图像
    public Bitmap loadResourceBitmap(Context context,int res_id)
    {
    	Bitmap ret = null;
    	
    	// The key is the decimal text of the id, for example 2131165184 becomes "2131165184", so
    	// resource keys share one key space with file paths.
    	String map_key = Integer.toString(res_id);
    	ret = getCacheBitmap(map_key);
    	if(ret == null)
    	{
    		try
    		{
    			Bitmap bitmap = genBitmapFromRes(context,res_id);
    			if(bitmap != null)
    			{
    				cacheBitmap(map_key,bitmap);
    				ret = bitmap;
    			}
    		}
    		catch(Exception | OutOfMemoryError e)
    		{
    			destroyAllCaches();
    			ret = null;
    		}
    	}
    		
    	return ret;
    }
    // 几个生成bitmap的静态帮助函数，主要用来加载时转换图片，并处理OOM

    // 判断文件是否存在
    public static boolean IsFileExist(String file_name)
    {
    	boolean ret = true;
    	
    	do
    	{
    		if(file_name == null || file_name.length() < 1)
    		{
    			ret = false;
    			break;
    		}
    		File f = new File(file_name);
    		if(f == null || !f.exists())
    		{
    			ret = false;
    			break;
    		}
    	}while(false);
    	
    	return ret;
    }

    // 从文件加载
    public static Bitmap genBitmapFromFile(String file_name){
        Bitmap ret = null;
        if(IsFileExist(file_name))
        {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and returns no pixels, so ret stays
            // null unless the second decode runs.
            op.inJustDecodeBounds = true;
            
            try
            {
            	ret = BitmapFactory.decodeFile(file_name,op);
            }
            catch(Exception e)
            {       	
            	Log.d("bitmap_oom", "genBitmapFromData");
            	return ret;
            }

            int img_width = op.outWidth;
            int img_height = op.outHeight;

            // Zero bounds mean the file could not be read as an image, and the method then returns
            // null.
            if(img_width != 0 && img_height != 0){
                // Example: 3200x600 gives 4.0 and 3.0, so the sample is 4. An image of 400x100
                // gives 0.5 and 0.5, which is raised to 1. The int cast truncates, so 2.7 becomes
                // 2.
                double w_sample = img_width / s_limit_width;
                double h_sample = img_height / s_limit_height;
                double sample = Math.max(w_sample,h_sample);
                sample = Math.max(sample,1.0);

                op.inJustDecodeBounds = false;
                op.inSampleSize = (int)sample;

                Log.d("bitmap_oom","File img_width, img_height, sample:" + img_width + " " + img_height + " " + op.inSampleSize);

                // RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888.
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inPurgeable = true;
                op.inInputShareable = true;
                ret = BitmapFactory.decodeFile(file_name, op);
            }
            else
            	Log.d("bitmap_oom","File Not Exist:" + file_name);
        }
        return ret;
    }

    // 从Res加载
    public static Bitmap genBitmapFromRes(Context context,int res_id){
        Bitmap ret = null;
        // A null context returns null before any decoding is tried.
        if(context == null)
            return ret;
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        
        try
        {
        	ret = BitmapFactory.decodeResource(context.getResources(),res_id,op);
        }
        catch(Exception e)
        {
        	Log.d("bitmap_oom", "genBitmapFromData");
        	return null;
        }

        int img_width = op.outWidth;
        int img_height = op.outHeight;

        if(img_width != 0 && img_height != 0){
            double w_sample = img_width / s_limit_width;
            double h_sample = img_height / s_limit_height;
            double sample = Math.max(w_sample,h_sample);
            sample = Math.max(sample,1.0);

            op.inJustDecodeBounds = false;
            op.inSampleSize = (int)sample;

            Log.d("bitmap_oom","Res img_width, img_height, sample:" + img_width + " " + img_height + " " + op.inSampleSize);

            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inPurgeable = true;
            op.inInputShareable = true;
            ret = BitmapFactory.decodeResource(context.getResources(), res_id,op);
        }
        else
        {
        	ret = null;
        	Log.d("bitmap_oom","Res Not Exist:" + context.toString() + " " + res_id);
        }
        
        return ret;
    }

    // 从数据读入
    public static Bitmap genBitmapFromData(byte[] raw_data){
        Bitmap ret = null;
        // A null array returns null. Unlike the file and resource helpers, the bounds pass here
        // has no try block.
        if(raw_data == null)
            return ret;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(raw_data, 0, raw_data.length, op);

        int img_width = op.outWidth;
        int img_height = op.outHeight;

        if(img_width != 0 && img_height != 0){
            double w_sample = img_width / s_limit_width;
            double h_sample = img_height / s_limit_height;
            double sample = Math.max(w_sample,h_sample);
            sample = Math.max(sample,1.0);

            op.inJustDecodeBounds = false;
            op.inSampleSize = (int)sample;

            Log.d("bitmap_oom","Data img_width, img_height, sample:" + img_width + " " + img_height + " " + op.inSampleSize);

            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inPurgeable = true;
            op.inInputShareable = true;
            ret = BitmapFactory.decodeByteArray(raw_data, 0, raw_data.length, op);
        }
        else
        {
        	// toString on the array logs its identity, not its bytes.
        	Log.d("bitmap_oom","Data Not Exist:" + raw_data.toString());
        	ret = null;
        }
        
        return ret;
    }
}
