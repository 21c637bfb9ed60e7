/*
 * Tests ZipUtil.unzip on zips built in a temporary folder. The cases are nested entries with
 * progress reports, an entry with damaged data, an entry reaching outside the target, a missing
 * file and a blank path. After the unzips that open the zip, isOpen checks through /proc/self/fd
 * that the file handle was released.
 */
package com.brarator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments come in name/text pairs; a null text writes an entry with no data, such as a
	 * directory. The fixed file name allows one zip per test.
	 */
	private File zip(String... namesAndTexts) throws Exception {
		File f = tmp.newFile("theme.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				if (namesAndTexts[i + 1] != null) out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return f;
	}

	/** Whether this process still holds the file open (Linux: its links under /proc/self/fd). */
	private static boolean isOpen(File f) throws Exception {
		// The fd links point at real paths, so the temporary path is resolved first to match them.
		Path real = f.toPath().toRealPath();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				// A descriptor can close between listing and reading its link; such a descriptor
				// is skipped.
				try {
					if (real.equals(Files.readSymbolicLink(fd))) return true;
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return false;
	}

	@Test
	public void unzipsNestedEntriesAndReportsEachOne() throws Exception {
		// Four entries, one of them a directory, give four progress calls whose last is (4, 4).
		// The target's parent folders do not exist beforehand.
		File z = zip("scene/", null, "scene/pano.xml", "<krpano/>", "scene/img/a.jpg", "jpg", "top.txt", "t");
		File target = new File(tmp.getRoot(), "Theme/7/Download");
		final List<int[]> progress = new ArrayList<>();
		int r = ZipUtil.unzip(z.getPath(), target.getPath(), new ProgressListener() {
			@Override public void onProgress(int total, int current) { progress.add(new int[]{total, current}); }
		});
		assertEquals(ZipUtil.RESULT_SUCCESS, r);
		assertEquals("<krpano/>", new String(Files.readAllBytes(new File(target, "scene/pano.xml").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(target, "scene/img/a.jpg").isFile());
		assertTrue(new File(target, "top.txt").isFile());
		assertEquals(4, progress.size());
		assertEquals(4, progress.get(3)[0]);
		assertEquals(4, progress.get(3)[1]);
		assertFalse(isOpen(z));
	}

	@Test
	public void anEntryThatCannotBeReadFailsTheUnzip() throws Exception {
		File z = zip("bad.txt", "text of an entry whose data is damaged");
		byte[] b = Files.readAllBytes(z.toPath());
		// The local header is 30 bytes, followed by the name and the extra field, whose lengths
		// sit at offsets 26 and 28; low bytes suffice for a short name. 7 is binary 111: the
		// final-block bit plus the type bits 11.
		b[30 + (b[26] & 0xff) + (b[28] & 0xff)] = 7; // its data starts with a deflate block of the reserved type
		Files.write(z.toPath(), b);
		assertEquals(ZipUtil.RESULT_ERROR, ZipUtil.unzip(z.getPath(), new File(tmp.getRoot(), "out").getPath(), (t, c) -> { }));
		assertFalse(isOpen(z));
	}

	@Test
	public void refusesEntriesOutsideTheTargetAndMissingFiles() throws Exception {
		File z = zip("../escape.txt", "x", "ok.txt", "y");
		File target = new File(tmp.getRoot(), "out");
		// The escaping entry is dropped without failing the unzip, and the ordinary entry is still
		// written.
		assertEquals(ZipUtil.RESULT_SUCCESS, ZipUtil.unzip(z.getPath(), target.getPath(), (t, c) -> { }));
		assertTrue(new File(target, "ok.txt").isFile());
		assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
		assertEquals(ZipUtil.RESULT_FILE_NOT_FOUND, ZipUtil.unzip(new File(tmp.getRoot(), "none.zip").getPath(), target.getPath(), null));
		// A single space counts as an empty path. A null listener is accepted on both early
		// returns.
		assertEquals(ZipUtil.RESULT_EMPTY_PATH, ZipUtil.unzip(" ", target.getPath(), null));
	}
}
