// Stand-in server for the hosts the app calls (stubs/hosts points them at 127.0.0.1): answers on port 80 with real logic over its own data set.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Dispatches on the Host header and the path: /api.php and /apiml.php run the operation named by
 * "op" on that host, /img/NAME.png|jpg answers a generated plain image, /files/PATH a file of the
 * data folder. Each area registers its operations with {@link #op}, and may serve a folder of a
 * host itself (op "img/" answers /img/... there before the generated images).
 */
public class StandInServer {
	public static final String DATA = "stubs/standin-data/";

	public interface Op {
		/** Returns a JSONObject, JSONArray, String, byte[] or File; null answers 404. */
		Object handle(Request r) throws Exception;
	}

	/** One call: its parameters (query, form or multipart fields) and the uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String host, path;

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static final Map<String, Op> ops = new HashMap<String, Op>();
	private static HttpServer server;

	/** Registers an operation: host "app.panotour.example", op "enter_app". Returns the one it replaces. */
	public static Op op(String host, String op, Op handler) {
		return ops.put(host + "/" + op, handler);
	}

	/**
	 * Brings the server up on 127.0.0.1:80 once. Returns false when the port is already taken
	 * (an earlier start in this or another process answers).
	 */
	public static synchronized boolean start() {
		if (server != null) return true;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		PanoTourApi.register();
		PanoGuideApi.register();
		VrApiServer.register();
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return true;
	}

	private static void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			Request r = parse(ex);
			// a folder an area serves itself (op(host, "img/", ..)) first; null falls through
			Op dir = ops.get(r.host + r.path.substring(0, r.path.indexOf('/', 1) + 1));
			out = dir == null ? null : dir.handle(r);
			if (out == null && r.path.startsWith("/img/")) {
				out = image(r.path.substring(5), r.getInt("w", 320), r.getInt("h", 200));
			} else if (out == null && r.path.startsWith("/files/") && !r.path.contains("..")) {
				File f = new File(DATA + r.path.substring(7));
				out = f.isFile() ? f : null;
			} else if (out == null) {
				Op op = ops.get(r.host + "/" + r.get("op"));
				out = op == null ? null : op.handle(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		if (out == null) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
		} else if (out instanceof byte[]) {
			send(ex, 200, (byte[]) out, "application/octet-stream");
		} else if (out instanceof File) {
			send(ex, 200, Files.readAllBytes(((File) out).toPath()), "application/octet-stream");
		} else {
			send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request r = new Request();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
		} else if (buf.size() > 0) {
			form(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	private static void form(String raw, Map<String, String> into) throws IOException {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Request r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // skip CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attr(head, "name");
				if (name != null) {
					if (attr(head, "filename") != null) r.files.put(name, value);
					else r.params.put(name, new String(value, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 2;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A plain PNG of one colour chosen from the name, so that different images tell apart. */
	public static byte[] image(String name, int w, int h) throws IOException {
		int c = name.hashCode();
		byte[] px = { (byte) (60 + (c & 0x7f)), (byte) (60 + ((c >> 8) & 0x7f)), (byte) (60 + ((c >> 16) & 0x7f)) };
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) System.arraycopy(px, 0, raw, y * (w * 3 + 1) + 1 + x * 3, 3);
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		while (!d.finished()) z.write(b, 0, d.deflate(b));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}

	/** Reads a JSON file of the data folder (an object or an array). */
	public static Object json(String name) throws Exception {
		String text = new String(Files.readAllBytes(new File(DATA + name).toPath()), StandardCharsets.UTF_8).trim();
		return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
	}
}
