/*
 * Unpacks a zip stream into a directory in two ways: unzip copies byte by byte and overwrites
 * existing files, while unzipEnhance copies through a buffer, creates missing parent folders and
 * can skip existing files. Both resolve each entry name through entryFile, which rejects paths
 * outside the target. Both return false instead of throwing on an I/O error.
 */
package com.Zenvora.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. For example,
	 * output /data/x with name ../y resolves to /data/y, which lacks the /data/x/ prefix and
	 * throws.
	 */
	private static File entryFile(String outputDirectory, String name) throws IOException {
		File file = new File(outputDirectory + File.separator + name);
		String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The added separator stops a sibling such as /data/xy from passing as inside /data/x.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return file;
	}
	@SuppressWarnings("resource")
	public static boolean unzip(InputStream in, String outputDirectory) {
		try  {
			ZipInputStream inZip = new ZipInputStream(in);
			ZipEntry zipEntry;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				// mkdir creates only the last level, so the parent of outputDirectory has to exist
				// already.
				new File(outputDirectory).mkdir();
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// strip the trailing separator from the directory entry name
					szName = szName.substring(0, szName.length() - 1);
					File folder = entryFile(outputDirectory, szName);
					folder.mkdir();
				} else {
					File file = entryFile(outputDirectory, zipEntry.getName());
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					try {
						int b;
						while ((b = inZip.read()) != -1)
							out.write(b);
					} finally {
						out.close();
					}
				}
			}
			inZip.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}
	public static boolean unzipEnhance(InputStream in, String outputDirectory, boolean overWrite) {
		try  {
			ZipInputStream inZip = new ZipInputStream(in);
			ZipEntry zipEntry = inZip.getNextEntry();
			String szName = "";
			int buffLength = 4096;
			byte[] buffer = new byte[buffLength];
			
			File folder = new File(outputDirectory);
			folder.mkdir();
			
			while (zipEntry != null) {
				
				if (zipEntry.isDirectory()) {
					szName = zipEntry.getName();
					folder = entryFile(outputDirectory, szName);
					if(!folder.exists()){
						folder.mkdir();
					}
				} else {
					File file = entryFile(outputDirectory, zipEntry.getName());
					// With overWrite false, an existing file is skipped without reading its data;
					// getNextEntry moves past it.
					if(file.exists()){
						if(!overWrite) {
							zipEntry = inZip.getNextEntry();
							continue;
						}
					}
					else{
						// Parents are created here because a file entry can come before its
						// directory entry, or without one.
						File pf = file.getParentFile();
						if(pf != null && !pf.exists())
							pf.mkdirs();
					}
					FileOutputStream out = new FileOutputStream(file);
					try {
						int b;
						// read returns -1 at the end of the current entry, not at the end of the
						// whole archive.
						while ((b = inZip.read(buffer)) > 0)
							out.write(buffer, 0, b);
					} finally {
						out.close();
					}
				}
				zipEntry = inZip.getNextEntry();
			}
			inZip.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}
}
