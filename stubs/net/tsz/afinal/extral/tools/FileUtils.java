// Stand-in for afinal's FileUtils (net.tsz.afinal.extral.tools): file helpers.
package net.tsz.afinal.extral.tools;

import java.io.File;

public class FileUtils {
	/** Bytes of the file, or of every file under the directory; 0 when the path does not exist. */
	public static long getFileSize(String path) {
		return size(new File(path));
	}

	private static long size(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}
}
