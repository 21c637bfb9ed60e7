/*
 * Keeps downloaded files in one directory under a byte limit and returns them as bitmaps, bytes,
 * text or File objects. Lookups go through an access-ordered map from key to path. On a miss, the
 * getters check the hashed path on disk and, if it is fresh enough, claim it with put; the load
 * methods download to that same path, put it, then read again. put adds the file's length to a
 * running total, and flushCache deletes files until the total is back under 100 MiB, taking files
 * left from earlier runs before the least recently used entries. Multi-step work locks on the map
 * itself.
 */
package com.qy.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qy.util.FSUtil;
import com.ta.net.TAException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileCache {
	/**
	 * Access order (the true flag) puts the least recently read or written entry first, which is
	 * the one flushCache evicts; the synchronized wrapper guards only single calls, so compound
	 * steps lock on this map.
	 */
	private final Map<String, String> mLinkedHashMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY,
					LOAD_FACTOR, true));

	/**
	 * Absolute paths of prefixed entries found at startup that no key has claimed yet; flushCache
	 * deletes these first, in listing order.
	 */
	private final List<String> previous_unused_files = new ArrayList<String>();

	private File mCacheDir = null;
	private String mCacheDirPath = "";
	/**
	 * Running byte total that every add or delete adjusts by hand, so it matches the disk only
	 * while each path is counted once.
	 */
	private int mCacheByteSize = 0;

	public FileCache(String cachePath) {
		mCacheDir = new File(cachePath);
		mCacheByteSize = 0;
		mCacheDirPath = mCacheDir.getAbsolutePath();

		mLinkedHashMap.clear();
		// Only names starting with cache_ are picked up; a missing directory makes listFiles
		// return null and the cache starts empty.
		File[] files = mCacheDir.listFiles(cacheFileFilter);
		if (files == null) {
			return;
		} else {
			int N = files.length;
			for (int i = 0; i < N; i++) {
				// Only regular files add bytes, but every matching entry joins the unused list.
				if (files[i].isFile()) {
					mCacheByteSize += files[i].length();
				}
				previous_unused_files.add(files[i].getAbsolutePath());
			}
		}
	}

	private static FileCache instance = null;

	/**
	 * Only the first call's path is used; later calls return the existing instance whatever path
	 * they pass.
	 */
	public static FileCache createInstance(String cachePath) {
		if (instance == null) {
			instance = new FileCache(cachePath);
		}

		return instance;
	}

	public void destroyAllCaches() {

	}

	public static void destroyInstance() {
		if (instance != null) {
			instance.destroyAllCaches();
		}

		instance = null;
	}

	public static FileCache getInstance() {
		return instance;
	}

	/**
	 * Looks only at the hashed path on disk, not the map. Example: a file modified 10 hours ago
	 * with expire_time 86,400,000 ms gives live_time 36,000,000, so true.
	 */
	public boolean isAssignFileCached(String key, long expire_time) {
		String file_path = getCacheFileValue(key);
		File file = new File(file_path);
		if (file.exists()) {
			long last = file.lastModified();
			long live_time = System.currentTimeMillis() - last;
			if (live_time <= expire_time) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes only the first matching path. The constructor counted its length, and put counts it
	 * again when it is claimed, so it leaves the total here.
	 */
	public void removeFileFromUnused(String file_path) {
		if (file_path != null) {
			int N = previous_unused_files.size();
			// Returning right after the removal keeps the loop from indexing with the now stale
			// size N.
			for (int i = 0; i < N; i++) {
				if (file_path.equals(previous_unused_files.get(i))) {
					mCacheByteSize -= new File(previous_unused_files.remove(i)).length();
					return;
				}
			}
		}
	}

	/**
	 * The map entry is removed even when no file exists; the total drops only by the length
	 * actually found.
	 */
	public void deleteCachedFile(String key) {
		String file_path = getCacheFileValue(key);

		File f = new File(file_path);
		long remove_length = 0;
		if (f.exists()) {
			remove_length = f.length();
			f.delete();
		}

		mLinkedHashMap.remove(key);
		mCacheByteSize -= remove_length;
	}

	/**
	 * Returns the bytes freed; a file whose delete fails stays in the total and is not added to
	 * the result.
	 */
	public long deleteAllCachedFile() {
		long len = 0;

		File dir = mCacheDir;
		File[] caches = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(CACHE_FILENAME_PREFIX);
			}
		});
		if (caches == null)
			return 0;

		int N = caches.length;
		for (int i = 0; i < N; i++) {
			long _len = caches[i].length();
			boolean ok = caches[i].delete();
			if (ok) {
				mLinkedHashMap.remove(caches[i].getAbsolutePath());
				mCacheByteSize -= _len;
				len += _len;
			}
		}

		return len;
	}

	/**
	 * A missing file adds 0 bytes, since File.length returns 0 for it. Files then go until the
	 * total fits the limit.
	 */
	public void put(String key, String file) {
		mLinkedHashMap.put(key, file);
		mCacheByteSize += new File(file).length();
		// Eviction walks the map's iterator, so it must hold the map's lock.
		synchronized (mLinkedHashMap) {
			flushCache();
		}
	}

	/**
	 * Each key maps to one fixed file name under the cache directory, so reloading a key
	 * overwrites its earlier copy.
	 */
	public String getCacheFileValue(String url) {
		return mCacheDirPath + "/" + FSUtil.genMapKey(url);
	}

	/**
	 * Callers hold the lock on the map. Example with the limit of 104,857,600 bytes: a total of
	 * 105,000,000 and an eldest unused file of 200,000 bytes leaves 104,800,000, so the loop stops
	 * after one deletion.
	 */
	private void flushCache() {
		// Evict files until the cache fits within the size limit.
		while (mCacheByteSize > maxCacheByteSize) {
			if (previous_unused_files.size() > 0) {
				long eldestFileSize = 0;
				File eldestFile = new File(previous_unused_files.remove(0));
				if (eldestFile != null && eldestFile.exists()) {
					eldestFileSize = eldestFile.length();
					eldestFile.delete();
				}
				mCacheByteSize -= eldestFileSize;
			} else {
				// The first entry is the least recently accessed one, because of access order.
				Map.Entry<String, String> eldestEntry = mLinkedHashMap
						.entrySet().iterator().next();

				long eldestFileSize = 0;
				File eldestFile = new File(eldestEntry.getValue());
				if (eldestFile != null && eldestFile.exists()) {
					eldestFileSize = eldestFile.length();
					eldestFile.delete();
				}

				mLinkedHashMap.remove(eldestEntry.getKey());
				mCacheByteSize -= eldestFileSize;
			}
		}
	}

	public Bitmap loadWebImage(String url, long expired_time, int limitedW,
			int limitedH) {
		// A map hit decodes without any age check; only a map miss consults expired_time.
		Bitmap cache_bitmap = getBitmap(url, expired_time, limitedW, limitedH);
		if (cache_bitmap == null) {
			String file_path = getCacheFileValue(url);
			// An expired copy is already in the total, and the download replaces it.
			long last_length = new File(file_path).length();
			try {
				NetHelper.downloadRawFile(url, file_path);
				// Subtracting only after a successful download leaves the old file's count intact
				// when the download fails.
				mCacheByteSize -= last_length;
				put(url, file_path);
			} catch (IOException e) {
			} catch (TAException e) {
			}

			cache_bitmap = getBitmap(url, expired_time, limitedW, limitedH);
		}

		return cache_bitmap;
	}

	public byte[] loadWebdata(String url, long expired_time) {
		// A stale file has already been deleted by getFileData and taken off the total, so no old
		// length is subtracted here.
		byte[] cache_data = getFileData(url, expired_time);
		if (cache_data == null) {
			try {
				String file_path = getCacheFileValue(url);
				NetHelper.downloadRawFile(url, file_path);
				put(url, file_path);
			} catch (IOException e) {
			} catch (TAException e) {
			}

			cache_data = getFileData(url, expired_time);
		}

		return cache_data;
	}

	public File loadWebFile(String url, long expired_time) {
		String file_path = getCacheFileValue(url);

		File file = new File(file_path);
		// Only the file's existence decides whether to download; an existing file is returned
		// without touching the map or the total.
		if (!file.exists()) {
			try {
				NetHelper.downloadRawFile(url, file_path);

				put(url, file_path);

				file = new File(file_path);
			} catch (IOException e) {
				file = null;
			} catch (TAException e) {
				file = null;
			}
		}

		return file;
	}

	public String loadWebUTF8File(String url, long expired_time) {
		String content = getFileContent(url, expired_time);
		if (content == null) {
			String file_path = getCacheFileValue(url);
			// An expired copy is already in the total, and the download replaces it.
			long last_length = new File(file_path).length();
			try {
				NetHelper.downloadUTF8File(url, file_path);
				mCacheByteSize -= last_length;
				put(url, file_path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TAException e) {
			}

			content = getFileContent(url, expired_time);
		}

		return content;
	}

	public Bitmap getBitmap(String key, long expire_time) {
		return getBitmap(key, expire_time, 0, 0);
	}

	public Bitmap getBitmap(String key, long expire_time, int limit_width,
			int limit_height) {
		Bitmap bitmap = null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		synchronized (mLinkedHashMap) {
			String file_path = mLinkedHashMap.get(key);
			if (file_path == null) {
				// Claiming a fresh disk file: removeFileFromUnused subtracts its bytes if it came
				// from startup and put adds them back, so it is counted once.
				if (isAssignFileCached(key, expire_time) == true) {
					String file_path_ex = getCacheFileValue(key);

					removeFileFromUnused(file_path_ex);

					put(key, file_path_ex);
					file_path = file_path_ex;
				}
			}
			if (file_path != null) {
				// Example: a 2000x1500 image with limits 500x500 gives ratios 4.0 and 3.0, so
				// inSampleSize 4; a ratio of 2.7 truncates to 2.
				if (limit_height > 0 || limit_width > 0) {
					// This first decode only fills op with the dimensions, without allocating
					// pixels.
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file_path, op);

					int img_width = op.outWidth; // 获取图片宽度
					int img_height = op.outHeight; // 获取图片高度

					double w_sample = limit_width > 0 ? ((double) img_width / (double) limit_width)
							: 1.0;
					double h_sample = limit_height > 0 ? ((double) img_height / (double) limit_height)
							: 1.0;

					double sample = Math.max(w_sample, h_sample);
					// Clamping to 1 means images smaller than the limit are never scaled up.
					sample = Math.max(sample, 1.0);

					op.inJustDecodeBounds = false;
					op.inSampleSize = (int) sample;
				}

				op.inPreferredConfig = Bitmap.Config.RGB_565;
				op.inPurgeable = true;
				op.inInputShareable = true;

				bitmap = BitmapFactory.decodeFile(file_path, op);
			}
		}

		return bitmap;
	}

	public String getFileContent(String key, long expire_time) {
		synchronized (mLinkedHashMap) {
			String file_path = mLinkedHashMap.get(key);
			if (file_path == null) {
				if (isAssignFileCached(key, expire_time) == true) {
					String file_path_ex = getCacheFileValue(key);

					removeFileFromUnused(file_path_ex);

					put(key, file_path_ex);
					file_path = file_path_ex;
				}
			}
			if (file_path != null) {
				try {
					// An IOException while reading ends in null, the same as a miss.
					return NetHelper.readFile(file_path);
				} catch (IOException e) {
				}
			}
		}

		return null;
	}

	/**
	 * Returns the hashed path after claiming it when fresh, or null; with brm true, a stale or
	 * missing file and its map entry are also dropped.
	 */
	private String removeFileToUse(String key, long expire_time, boolean brm) {
		String file_path = null;
		if (isAssignFileCached(key, expire_time) == true) {
			file_path = getCacheFileValue(key);

			removeFileFromUnused(file_path);

			put(key, file_path);
		} else {
			if (brm)
				deleteCachedFile(key);
		}

		return file_path;
	}

	public byte[] getFileData(String key, long expire_time) {
		synchronized (mLinkedHashMap) {
			String file_path = mLinkedHashMap.get(key);
			if (file_path == null) {
				file_path = removeFileToUse(key, expire_time, true);
			}
			if (file_path != null) {
				// A map hit reads the file with no age check.
				return FSUtil.readFromFile(file_path);
			}
		}

		return null;
	}

	/**
	 * Checks only that the hashed path exists, ignoring age and the map.
	 */
	public boolean hasFileData(String key) {
		String file_path = getCacheFileValue(key);

		return FSUtil.IsFileExist(file_path);
	}

	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};

	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes.
	 */
	private static final long maxCacheByteSize = 1024 * 1024 * 100; // 100M

	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final int INITIAL_CAPACITY = 32;
	private static final float LOAD_FACTOR = 0.75f;
}
