/*
 * Lists a folder's direct entries; a missing or unreadable folder gives an empty list, since
 * listFiles then returns null.
 */
package com.zaltaria.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

	/**
	 * Absolute paths, sorted by name, of the files in dir whose names start with key.
	 */
	public static List<String> searchFile(String dir, String key) {
		List<String> result = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return result;
		}
		// Sorted by path text, not by number: spot_10.jpg comes before spot_2.jpg.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().startsWith(key)) {
				result.add(file.getAbsolutePath());
			}
		}
		return result;
	}

	/**
	 * Names, sorted, of the folders in root that hold a view_config.json, i.e. the downloaded tours.
	 */
	public static List<String> getDownloadRES(String root) {
		List<String> result = new ArrayList<String>();
		File[] files = new File(root).listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		for (File file : files) {
			// Only folders can pass, since a plain file has nothing under it.
			if (new File(file, "view_config.json").isFile()) {
				result.add(file.getName());
			}
		}
		return result;
	}
}
