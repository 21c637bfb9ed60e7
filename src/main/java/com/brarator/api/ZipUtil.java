/*
 * Extracts every entry of a zip archive under a target directory, reports progress after each
 * entry and returns one of the RESULT_ codes. unzip checks the paths and opens the archive, and
 * extractEntry writes each entry. isInsideDir confines every written path to the target directory,
 * and an entry that resolves outside it is skipped without error.
 */
package com.brarator.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	public static int RESULT_EMPTY_PATH = 0;
	public static int RESULT_FILE_NOT_FOUND = 1;
	public static int RESULT_INVALID = 2;
	public static int RESULT_SUCCESS = 3;
	public static int RESULT_CANCELED = 4;
	public static int RESULT_ERROR = 5;
	
	public static int unzip(String zipFile, String targetPath, ProgressListener cb){
		// A null or blank archive path gives RESULT_EMPTY_PATH and a missing file gives
		// RESULT_FILE_NOT_FOUND; the target directory is created if absent.
		if(null == zipFile || "".equals(zipFile.trim())){
			return RESULT_EMPTY_PATH;
		}
		File archive = new File(zipFile);
		if(!archive.exists()){
			return RESULT_FILE_NOT_FOUND;
		}
		File dir = new File(targetPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		ZipFile zf  = null;
		try {
			zf = new ZipFile(archive);
		} catch (IOException e) {
			e.printStackTrace();
			return RESULT_ERROR;
		}
		Enumeration<?> entries = zf.entries();
		String baseDir = dir.getAbsolutePath();
		// total counts every entry, directories included, and cb must be non-null because it is
		// called after each one: three entries give (3,1), (3,2), (3,3).
		int total = zf.size();
		int current = 0;
		
		try {
			while(entries.hasMoreElements()){
				ZipEntry entry = (ZipEntry)entries.nextElement();
				extractEntry(zf, entry, baseDir);
				current++;
				cb.onProgress(total, current);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return RESULT_ERROR;
		} finally {
			try {
				zf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return RESULT_SUCCESS;
	}
	
	/**执行解压缩
	 */
	private static void extractEntry(ZipFile zipFile, ZipEntry entry, String baseDir) throws IOException {
		InputStream is = null;
		FileOutputStream os = null;
		File f = null;
		byte[] buf = new byte[1024];
		String entryName = entry.getName();
		String realName = "";
		String parentDir = "";
		if (!entry.isDirectory()) {
			// Splits at the last separator and realName keeps that separator, so with "/" as
			// separator "a/b/c.txt" gives parentDir "a/b", realName "/c.txt" and the file
			// baseDir/a/b/c.txt.
			int pos = entryName.lastIndexOf(File.separator);

			if (pos != -1) {
				realName = entryName.substring(pos, entryName.length());
				parentDir = entryName.substring(0, pos);
				File parentFile = new File(baseDir + File.separator + parentDir);
				// Skipped entries return normally, so unzip still counts them toward progress.
				if (!isInsideDir(parentFile, baseDir)) {
					return;
				}
				if (!parentFile.exists()) {
					parentFile.mkdirs();// 创建文件夹
				}
			} else {
				realName = entryName;
			}
			f = new File(baseDir + File.separator + parentDir + realName);
			if (!isInsideDir(f, baseDir)) {
				return;
			}

			try {
				is = zipFile.getInputStream(entry);
				if (!f.exists()) {
					f.createNewFile();// 创建文件
				}
				// Opening the stream truncates any existing file, so extraction overwrites it.
				os = new FileOutputStream(f);
				while (true) {
					int len = is.read(buf);
					if (len > 0) {
						os.write(buf, 0, len);
					} else {
						break;
					}
				}
			} finally {
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			File dir = new File(baseDir + File.separator + entryName);
			if (!isInsideDir(dir, baseDir)) {
				return;
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
	
	private static boolean isInsideDir(File f, String baseDir) {
		try {
			// Canonical paths resolve ".." and symbolic links before the comparison, and the
			// trailing separator keeps "/base2" from matching the base "/base". If resolution
			// fails, the path counts as outside.
			String base = new File(baseDir).getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
