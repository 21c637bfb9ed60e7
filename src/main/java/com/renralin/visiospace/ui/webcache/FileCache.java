/*
 * Stores downloaded content as files in one directory, named cache_ plus the URL-encoded MD5 of
 * the key, and keeps their total near a 100MB limit. An access-ordered LinkedHashMap maps keys to
 * file paths and supplies least-recently-used order. Files already present at startup wait in
 * previous_unused_files and are the first to be deleted when the total is over the limit. Loaders
 * check whether a fresh copy exists by modification time; if not, they download through NetHelper,
 * register the file with put, and then decode or read it. mCacheByteSize is the running total that
 * put, the delete methods and eviction all adjust.
 */
package com.renralin.visiospace.ui.webcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.Zenvora.Util.BitmapUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileCache
{
    /** The unique file key for caching */
    private static final String CACHE_UNIQUE_NAME = "visionCache";
    /**
     * With access order set to true, every get moves an entry to the end, so the first entry the
     * map iterates is the least recently used one.
     */
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;

    private static final String CACHE_FILENAME_PREFIX = "cache_";
    // 默认100M保存图片
    private long maxCacheByteSize = 1024 * 1024 * 100; // 100MB

    /**
     * Maps caller keys to absolute file paths. The synchronized wrapper covers single calls, while
     * compound sequences and iteration lock on the map object itself.
     */
    private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));
    /**
     * Files found in the directory at startup that no key has claimed yet.
     */
    private List<File> previous_unused_files = new ArrayList<File>();
    File mCacheDir;
    private int mCacheByteSize = 0;
    private static FileCache instance = null;

    // 用户：长时间缓存
    public static final long FOREVER_TIME = 10241024L;

    private FileCache(Context context)
    {
        // 计算文件夹情况，文件统计等
        // 公开持久化目录
        File extern_storage = Environment.getExternalStorageDirectory();
        // When external storage is not writable, the app's private cache directory is used; either
        // way the files live in a visionCache subdirectory.
        if (extern_storage.canWrite())
            mCacheDir = new File(extern_storage, CACHE_UNIQUE_NAME);
        else
        {
            File dir = context.getCacheDir();
            mCacheDir = new File(dir, CACHE_UNIQUE_NAME);
        }

        if (!mCacheDir.exists())
            mCacheDir.mkdirs();

        mCacheByteSize = 0;

        mLinkedHashMap.clear();

        // 由于外部目录可能有可读的缓存文件，例如原来运行的缓存，所以需要加载
        File[] files = mCacheDir.listFiles(cacheFileFilter);
        if (files != null)
        {
            int N = files.length;
            for (int i = 0; i < N; i++)
            {
                // Only regular files add to the total, but every name that starts with cache_
                // joins the leftover list.
                if (files[i].isFile())
                    mCacheByteSize += files[i].length();
                previous_unused_files.add(files[i]);
            }
        }
    }

    /**
     * The context is only read on the first call, which scans the directory. Later calls return
     * the same object.
     */
    public static FileCache createInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FileCache(context);
        }
        return instance;
    }

    public static void destroyInstance()
    {
        if (instance != null)
        {
            instance.destroyAllCaches();
        }
        instance = null;
    }

    // 返回全局对象
    public static FileCache getInstance()
    {
        return instance;
    }

    public void destroyAllCaches()
    {

    }

    /**
     * The path comes from the key alone, so a file counts whether or not it is in the map.
     * Example: a file modified 5000 ms ago is fresh for expire_time 3600000 and stale for
     * expire_time 1000.
     */
    public boolean isAssignFileCached(String key, long expire_time)
    {
        File file = new File(getCacheFileValue(key));
        if (file != null && file.exists())
        {
            // 根据修改时间与系统当前时间计算过期时间
            long last = file.lastModified();
            long live_time = System.currentTimeMillis() - last;
            if (live_time <= expire_time || expire_time == FOREVER_TIME)
            {
                Log.v("expired", "isAssignFileCached,return true");
                return true;
            }
        }
        return false;
    }

    // 功能：已存在的文件清单中移除目标遗留文件
    public void removeFileFromUnused(String file)
    {
        if (file == null)
        {
            return;
        }
        // Compares absolute paths and removes only the first match. The constructor counted its
        // length, and put counts it again when it is claimed, so it leaves the total here.
        for (int i = 0, N = previous_unused_files.size(); i < N; i++)
        {
            if (file.equals(previous_unused_files.get(i).getAbsolutePath()))
            {
                mCacheByteSize -= previous_unused_files.remove(i).length();
                return;
            }
        }
    }

    /**
     * Removes the map entry and subtracts the file's length. A missing file subtracts 0, and the
     * leftover list is not touched.
     */
    public void deleteCachedFile(String _key)
    {
        String file_value = getCacheFileValue(_key);
        File f = new File(file_value);
        long remove_length = 0;
        if (f.exists())
        {
            remove_length = f.length();
            f.delete();
        }
        mLinkedHashMap.remove(_key);
        mCacheByteSize -= remove_length;
    }

    /**
     * Used by the constructor so that only cache_ files are counted and listed.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter()
    {

        @Override
        public boolean accept(File dir, String filename)
        {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    /**
     * Returns the bytes freed, counting only files whose delete succeeded.
     */
    public long deleteAllCachedFile()
    {
        long len = 0;
        // 搜索目录中的所有cache_*文件
        File dir = mCacheDir;
        File[] caches = dir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return pathname.getName().startsWith(CACHE_FILENAME_PREFIX);
            }
        });

        if (caches == null)
            return len;

        int N = caches.length;
        for (int i = 0; i < N; i++)
        {
            long _len = caches[i].length();
            boolean ok = caches[i].delete();
            if (ok)
            {
                mLinkedHashMap.remove(caches[i].getAbsolutePath());
                mCacheByteSize -= _len;
                len += _len;
            }
        }

        return len;
    }

    private String genMapKey(String origin_str)
    {
        // The key goes through MD5Helper.MD5 before it becomes part of a file name.
        return MD5Helper.MD5(origin_str);
    }

    public void put(String _key, String file)
    {
        // Adds the file's current length on every call, even when _key is already mapped, so the
        // file must be fully written first and a length it replaced taken off; a missing file adds
        // 0. Files then go until the total fits the limit.
        mLinkedHashMap.put(_key, file);
        mCacheByteSize += new File(file).length();
        // flushCache iterates the map, and iterating a synchronizedMap requires holding its lock.
        synchronized (mLinkedHashMap)
        {
            flushCache();
        }
    }

    public String getCacheFileValue(String _key)
    {
        String path = null;
        try
        {
            _key = genMapKey(_key);
            String file_name = CACHE_FILENAME_PREFIX + URLEncoder.encode(_key.replace("*", ""), "UTF-8");
            File f = new File(mCacheDir, file_name);
            path = f.getAbsolutePath();
        }
        catch (UnsupportedEncodingException e)
        {
            /* ignore */}
        return path;
    }

    private void flushCache()
    {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        long eldestFileSize;

        // Example: with 105MB held, files are deleted one at a time until the total is at most
        // 100MB.
        while (mCacheByteSize > maxCacheByteSize)
        {
            // 首先从以前版本的文件里进行清理，因为他们是启动时加载，新生成的项后续加入
            if (previous_unused_files.size() > 0)
            {
                eldestFile = previous_unused_files.remove(0);
                eldestFileSize = eldestFile.length();
                eldestFile.delete();
                mCacheByteSize -= eldestFileSize;

                continue;
            }

            eldestEntry = mLinkedHashMap.entrySet().iterator().next();
            eldestFile = new File(eldestEntry.getValue());
            eldestFileSize = eldestFile.length();
            mLinkedHashMap.remove(eldestEntry.getKey());
            eldestFile.delete();
            mCacheByteSize -= eldestFileSize;
        }
    }

    // put and can read file as bitmap
    public void put(String _key, boolean reget, Bitmap data)
    {
        if (data == null)
            return;

        synchronized (mLinkedHashMap)
        {
            String value = getCacheFileValue(_key);
            String last_value = mLinkedHashMap.get(_key);
            if (last_value == null)
            {
                if (BitmapUtil.saveBitmap(data, value))
                {
                    put(_key, value);
                    flushCache();
                }
            }
        }
    }

    /** 加载指定URL的图片 */
    public Bitmap loadWebImage(String _key, long expire_time, int limit_height, int limit_width)
    {
        Bitmap cache_bitmap = getBitmap(_key, expire_time);
        if (cache_bitmap != null)
        {
            return cache_bitmap;
        }
        String file_value = getCacheFileValue(_key);
        // An expired copy is already in the total, and the download replaces it.
        long last_length = new File(file_value).length();
        try
        {
            NetHelper.downloadRawFile(_key, file_value);
            // The subtraction runs only after the download succeeds, so a failed download leaves
            // the total unchanged.
            mCacheByteSize -= last_length;
            this.put(_key, file_value);

            // 直接经过解码返回view里bitmap
            File ff = new File(file_value);

            if (ff != null && ff.exists())
            {
                // 流控计算
                BitmapFactory.Options op = new BitmapFactory.Options();

                // Example: a 2000x1500 image with limit_height 300 and limit_width 500 gives rates
                // 4.0 and 5.0, so the sample is 5. With only the width limit, the height rate
                // stays 1.0 and the sample is 4. With no positive limit, the image is decoded at
                // full size.
                if (limit_height > 0 || limit_width > 0)
                {
                    // test bitmap没有像素，但为了取得大小
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file_value, op);

                    // 获取文件的图像大小
                    int img_width = op.outWidth;
                    int img_height = op.outHeight;

                    double width_rate = 1.0;
                    if (limit_width > 0)
                    {
                        width_rate = (double) img_width / limit_width;
                    }
                    double height_rate = 1.0;
                    if (limit_height > 0)
                    {
                        height_rate = (double) img_height / limit_height;
                    }

                    // 流控算法
                    double sample = Math.max(width_rate, height_rate);
                    sample = Math.max(sample, 1.0);

                    // 采样
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = (int) sample;
                }

                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inPurgeable = true;
                op.inInputShareable = true;
                return BitmapFactory.decodeFile(file_value, op);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        catch (ErrorException e)
        {
            return null;
        }

        // Reached when no file exists at the path after the download.
        return null;
    }

    /**
     * Same flow as loadWebImage, except that the download goes through
     * NetHelper.downloadRawFileEx.
     */
    public Bitmap loadWebImageEx(String _key, long expire_time, int limit_height, int limit_width)
    {
        Bitmap cache_bitmap = getBitmap(_key, expire_time);
        if (cache_bitmap != null)
        {
            return cache_bitmap;
        }
        String file_value = getCacheFileValue(_key);
        // An expired copy is already in the total, and the download replaces it.
        long last_length = new File(file_value).length();
        try
        {
            NetHelper.downloadRawFileEx(_key, file_value);
            mCacheByteSize -= last_length;
            this.put(_key, file_value);

            // 直接经过解码返回view里bitmap
            File ff = new File(file_value);

            if (ff != null && ff.exists())
            {
                // 流控计算
                BitmapFactory.Options op = new BitmapFactory.Options();

                if (limit_height > 0 || limit_width > 0)
                {
                    // test bitmap没有像素，但为了取得大小
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file_value, op);

                    // 获取文件的图像大小
                    int img_width = op.outWidth;
                    int img_height = op.outHeight;

                    double width_rate = 1.0;
                    if (limit_width > 0)
                    {
                        width_rate = (double) img_width / limit_width;
                    }
                    double height_rate = 1.0;
                    if (limit_height > 0)
                    {
                        height_rate = (double) img_height / limit_height;
                    }

                    // 流控算法
                    double sample = Math.max(width_rate, height_rate);
                    sample = Math.max(sample, 1.0);

                    // 采样
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = (int) sample;
                }

                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inPurgeable = true;
                op.inInputShareable = true;
                return BitmapFactory.decodeFile(file_value, op);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        catch (ErrorException e)
        {
            return null;
        }

        return null;
    }

    /** 加载指定的URL文件，本地已有缓存文件时直接返回 */
    public File loadWebFile(String _key, long expire_time)
    {
        // 根据key得到本地内容文件的路径，一律缓存成文件便于存储管理
        String file_value = getCacheFileValue(_key);

        File file = new File(file_value);
        if (file.exists())
        {
            return file;
        }
        try
        {
            // 在本地不存在才会下载
            NetHelper.downloadRawFile(_key, file_value);
            this.put(_key, file_value);
            return file;
        }
        catch (IOException e)
        {
            return null;
        }
        catch (ErrorException e)
        {
            return null;
        }
    }

    /** 加载采用UTF-8编码，文本格式的内容文件
     * 
     * @param _key
     * @param expire_time
     *            文件是否过期 */
    public String loadWebUTF8File(String _key, long expire_time)
    {
        String file_value = getCacheFileValue(_key);
        // getFileContent returns null for a missing or expired copy and also when reading fails,
        // so any of these triggers a new download.
        String content = getFileContent(_key, expire_time);
        if (content == null)
        {
            // An expired copy is already in the total, and the download replaces it.
            long last_length = new File(file_value).length();
            try
            {
                NetHelper.downloadUTF8File(_key, file_value);
                mCacheByteSize -= last_length;
                this.put(_key, file_value);
                content = NetHelper.readFile(file_value);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (ErrorException e)
            {
                return null;
            }
        }
        return content;
    }

    /**
     * Freshness is checked on disk before the map. A mapped path is decoded directly. A fresh but
     * unmapped file, such as one left from startup, is claimed: removeFileFromUnused takes its
     * length off and put adds it back, so the file is counted once and is no longer evicted as a
     * leftover. The decode is full size.
     */
    public Bitmap getBitmap(String _key, long expire_time)
    {
        if (!isAssignFileCached(_key, expire_time))
        {
            return null;
        }
        synchronized (mLinkedHashMap)
        {
            String file = mLinkedHashMap.get(_key);
            if (null != file)
            {
                return BitmapFactory.decodeFile(file);
            }
            // 对历史遗留文件的处理
            {
                String file_value = getCacheFileValue(_key);
                // 移除遗留文件的列表
                removeFileFromUnused(file_value);
                // 放入正式cache列表，后续同样路径将可从cache中获得内容
                this.put(_key, file_value);
                return BitmapFactory.decodeFile(file_value);
            }
        }
    }

    // 加载bitmap，主要为了处理大图裁剪，压缩显示，防止OOM
    public Bitmap getBitmap(String _key, long expire_time, int limit_height, int limit_width)
    {
        BitmapFactory.Options op = new BitmapFactory.Options();

        String file = null;
        Bitmap bitmap = null;
        synchronized (mLinkedHashMap)
        {
            // A mapped path is used without an age check. Only an unmapped file must pass
            // isAssignFileCached before it is claimed.
            file = mLinkedHashMap.get(_key);

            if (null == file && isAssignFileCached(_key, expire_time))
            {
                String file_value = getCacheFileValue(_key);
                // 移除遗留文件的列表
                removeFileFromUnused(file_value);
                // 放入正式cache列表，后续同样路径将可从cache中获得内容
                this.put(_key, file_value);
                file = file_value;
            }

            if (null != file)
            {
                if (limit_height > 0 || limit_width > 0)
                {
                    // test bitmap没有像素，但为了取得大小
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file, op);

                    // 获取文件的图像大小
                    int img_width = op.outWidth;
                    int img_height = op.outHeight;

                    double width_rate = 1.0;
                    if (limit_width > 0)
                    {
                        width_rate = (double) img_width / limit_width;
                    }
                    double height_rate = 1.0;
                    if (limit_height > 0)
                    {
                        height_rate = (double) img_height / limit_height;
                    }

                    // 流控算法
                    double sample = Math.max(width_rate, height_rate);
                    sample = Math.max(sample, 1.0);

                    // 采样
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = (int) sample;
                }

                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inPurgeable = true;
                op.inInputShareable = true;
                bitmap = BitmapFactory.decodeFile(file, op);
                return bitmap;
            }
            else
            {
                return null;
            }
        }
    }

    // 功能：加载指定URL的内容，转化成String返回
    // 详细：若已有文件则忽略，否则检查后才在查看cache，对历史遗留文件的处理。
    public String getFileContent(String _key, long expire_time)
    {
        String file = null;
        synchronized (mLinkedHashMap)
        {
            file = mLinkedHashMap.get(_key);
            if (file != null)
            {
                try
                {
                    return NetHelper.readFile(file);
                }
                catch (IOException e)
                {
                    return null;
                }
            }
            else if (isAssignFileCached(_key, expire_time))
            {
                String file_value = getCacheFileValue(_key);
                // 移除遗留文件的列表
                removeFileFromUnused(file_value);
                // 放入正式cache列表，后续同样路径将可从cache中获得内容
                this.put(_key, file_value);
                try
                {
                    return NetHelper.readFile(file_value);
                }
                catch (IOException e)
                {
                    return null;
                }
            }
            return null;
        }
    }

    public interface DownCallBack
    {
        void onResult(String path, byte[] data);
    }
}
