/*
 * Fetches a tour's zip, unpacks it, deletes the zip and then loads view_config.json, so each test
 * starts from the same files.
 */
package com.zaltaria.track.activity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.evlato.unzip.UnzipCallBack;
import com.evlato.unzip.ZipTool;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;

/** The tour screens' tests: a tour as CityListActivity leaves it (its zip from the stand-in server unpacked under MyConstants.RES) and read as a screen that opens it reads it. */
final class Tours {
	private Tours() {
	}

	static String url(String dir) {
		return "http://app.panoguide.example/tours/zip/" + dir + "/" + dir + ".zip";
	}

	/** Unpacks the tour afresh and reads its view_config.json; returns the tour's folder. */
	static File open(String dir) throws Exception {
		File folder = new File(MyConstants.RES + dir);
		// Clearing the old folder first keeps files from an earlier run out of the fresh copy.
		delete(folder);
		File zip = new File(MyConstants.RES + dir + ".zip");
		// MyConstants.RES is joined to dir with no separator, so it must end in one; its folders
		// are created on a first run.
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL(url(dir)).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The zip unpacks into RES itself, so it must hold the dir folder that is returned;
		// progress reports are ignored.
		ZipTool.unzip(zip.getPath(), MyConstants.RES, new UnzipCallBack() {
			public void run(int total, int count) {
			}
		});
		zip.delete();
		ReadJsonUtil.getInstance().readFile(MyConstants.RES + dir + "/view_config.json");
		return folder;
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		// listFiles gives null for a plain file or a missing path, so the recursion handles both
		// and removes children before their folder.
		if (files != null) for (File c : files) delete(c);
		f.delete();
	}
}
