/*
 * Runs a local HttpServer that sends 100 body bytes and then fails. It checks that neither getFile
 * nor loadBytes returns data for that URL, and that neither leaves the URL cached.
 */
package com.brarator.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class FileCache2Test {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aDownloadBrokenOffMidwayIsNotKeptAsTheFile() throws Exception {
		// a server whose connection drops after the first 100 bytes of the body
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes the server send the body chunked, so throwing ends the body
			// without its closing chunk.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[100]);
			ex.getResponseBody().flush();
			throw new IllegalStateException("connection dropped");
		});
		server.start();
		try {
			FileCache2 cache = new FileCache2(tmp.getRoot().getPath());
			String url = "http://localhost:" + server.getAddress().getPort() + "/sound.mp3";
			// 86400000 ms is one day.
			assertNull(cache.getFile(url, 86400000L));
			assertFalse(cache.isCached(url));
			assertNull(cache.loadBytes(url, 86400000L));
			assertFalse(cache.isCached(url));
		} finally {
			server.stop(0);
		}
	}
}
