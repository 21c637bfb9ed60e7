/*
 * Unpacks a zip file into a folder through ZipUtil and passes each progress report, as total and
 * current, to the caller's callback unchanged.
 */
package com.evlato.unzip;

import com.brarator.api.ProgressListener;
import com.brarator.api.ZipUtil;

public class ZipTool {

	/**
	 * Unpacks zipPath into targetDir through ZipUtil, reporting each entry to callBack.
	 */
	public static void unzip(String zipPath, String targetDir, final UnzipCallBack callBack) {
		ZipUtil.unzip(zipPath, targetDir, new ProgressListener() {
			@Override
			public void onProgress(int total, int current) {
				// The callback is called without a null check, so a null callBack fails on the
				// first progress report.
				callBack.run(total, current);
			}
		});
	}
}
