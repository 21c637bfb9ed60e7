// Stand-in server: the paid tours on app.panoguide.example (api.php?op=dyt_tourlist) and the tour zips at /tours/zip/<dir>/<dir>.zip.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;

/**
 * The paid tours are listed in tourlist.json ({dir, publishPanoId = the tour's pano, provinceId = circle
 * id, provinceName = display name, title, description, price}); the free ones are those the app's
 * panos link to (panotour.json's downloadUrl). Each has its folder tours/&lt;dir&gt;/
 * (view_config.json, the text pages, view_fullview/mytour/tour.html). A zip holds that folder
 * under &lt;dir&gt;/ plus what is generated for it and the folder lacks: two pictures per map_spot /
 * point_icons key in view_icons/, the narration view_fullview/mytour/mp3/&lt;scene&gt;.mp3 and, for
 * a point with a panorama, its view_fullview/mytour/panos/&lt;scene&gt;.png; a map_into "2" tour
 * also gets its drawn map view_map/ (thumb.jpg, the tiles
 * "&lt;left&gt;,&lt;top&gt;,&lt;width&gt;,&lt;height&gt;,0.png" and main.mp3).
 */
public class PanoGuideApi {
	static final String HOST = "app.panoguide.example";
	// the drawn map of a map_into "2" tour, in pixels: the whole map and one tile
	static final int MAP_WIDTH = 1024, MAP_HEIGHT = 768, TILE = 256;

	// the tours (dirs) each device (imei) has paid for; nothing pays here, as the pay stand-in answers unpaid
	static final Map<String, Set<String>> paid = new HashMap<String, Set<String>>();
	private static final Map<String, byte[]> zips = new HashMap<String, byte[]>();

	static void register() {
		StandInServer.op(HOST, "dyt_tourlist", new StandInServer.Op() {
			@Override
			public Object handle(Request r) throws Exception {
				return tourList(r.get("imei"), r.get("provinceId"), r.get("sign"));
			}
		});
		// the folder /tours/: the tour zips
		StandInServer.op(HOST, "tours/", new StandInServer.Op() {
			@Override
			public Object handle(Request r) throws Exception {
				return zip(r.path);
			}
		});
	}

	/** Marks a tour paid for a device: for a test's own call only. */
	public static synchronized void setPaid(String imei, String dir) {
		if (!paid.containsKey(imei)) paid.put(imei, new HashSet<String>());
		paid.get(imei).add(dir);
	}

	/**
	 * A page is one province's tours, provinces in the order the list first names them. sign "1":
	 * the province provinceId names; sign "0": the province after it, or the first for "".
	 * provinceId is a circle id or a province name as AMap gives it ("浙江省"), which starts with
	 * the display name. The list is empty when there is no such province.
	 */
	static synchronized JSONObject tourList(String imei, String provinceId, String sign) throws Exception {
		JSONArray tours = (JSONArray) StandInServer.json("tourlist.json");
		List<String> provinces = new ArrayList<String>();
		int named = -1;
		for (int i = 0; i < tours.length(); i++) {
			JSONObject t = tours.getJSONObject(i);
			String id = t.getString("provinceId");
			if (!provinces.contains(id)) provinces.add(id);
			if (named < 0 && (id.equals(provinceId) || provinceId.length() > 0 && provinceId.startsWith(t.getString("provinceName"))))
				named = provinces.indexOf(id);
		}
		int page = "1".equals(sign) ? named : provinceId.length() == 0 ? 0 : named < 0 ? -1 : named + 1;
		String want = page >= 0 && page < provinces.size() ? provinces.get(page) : null;
		Set<String> paidHere = paid.containsKey(imei) ? paid.get(imei) : new HashSet<String>();
		JSONArray list = new JSONArray();
		for (int i = 0; i < tours.length(); i++) {
			JSONObject t = tours.getJSONObject(i);
			if (!t.getString("provinceId").equals(want)) continue;
			String dir = t.getString("dir");
			list.put(new JSONObject().put("provinceId", want).put("provinceName", t.getString("provinceName"))
					.put("pay_state", paidHere.contains(dir) ? "1" : "0").put("title", t.getString("title"))
					.put("description", t.getString("description")).put("price", t.getString("price"))
					.put("publishPanoId", t.getString("publishPanoId")).put("downloadUrl", zipUrl(dir)));
		}
		return new JSONObject().put("status", "1").put("list", list);
	}

	/** The URL of a tour's zip; its split("/")[5] is the tour's folder. */
	public static String zipUrl(String dir) {
		return "http://" + HOST + "/tours/zip/" + dir + "/" + dir + ".zip";
	}

	static Object zip(String path) throws Exception {
		String[] p = path.split("/");
		if (p.length != 5 || !p[1].equals("tours") || !p[2].equals("zip") || !p[4].equals(p[3] + ".zip")) return null;
		File dir = new File(StandInServer.DATA + "tours/" + p[3]);
		if (!new File(dir, "view_config.json").isFile()) return null;
		synchronized (zips) {
			if (!zips.containsKey(p[3])) zips.put(p[3], build(p[3], dir));
			return zips.get(p[3]);
		}
	}

	private static byte[] build(String name, File dir) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		TourZip zip = new TourZip(buf);
		addFolder(zip, name, dir);
		JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(dir, "view_config.json").toPath()), StandardCharsets.UTF_8));
		JSONObject map = config.getJSONObject("map");
		pictures(zip, name, map.getString("map_spot"));
		JSONArray points = config.getJSONArray("points");
		for (int i = 0; i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			String scene = point.getString("point_scene");
			pictures(zip, name, point.getString("point_icons"));
			add(zip, name + "/view_fullview/mytour/mp3/" + scene + ".mp3", mp3(3));
			if (point.getString("point_fullview").length() > 0)
				add(zip, name + "/view_fullview/mytour/panos/" + scene + ".png", StandInServer.image(scene, 1024, 512));
		}
		if ("2".equals(map.getString("map_into"))) {
			add(zip, name + "/view_map/thumb.jpg", StandInServer.image(name + "_map", MAP_WIDTH / 4, MAP_HEIGHT / 4));
			for (int x = 0; x < MAP_WIDTH; x += TILE)
				for (int y = 0; y < MAP_HEIGHT; y += TILE)
					add(zip, name + "/view_map/" + x + "," + y + "," + TILE + "," + TILE + ",0.png", StandInServer.image(name + x + "," + y, TILE, TILE));
			add(zip, name + "/view_map/main.mp3", mp3(5));
		}
		zip.close();
		return buf.toByteArray();
	}

	private static void addFolder(TourZip zip, String entry, File dir) throws IOException {
		File[] files = dir.listFiles();
		for (File f : files) {
			if (f.isDirectory()) addFolder(zip, entry + "/" + f.getName(), f);
			else add(zip, entry + "/" + f.getName(), Files.readAllBytes(f.toPath()));
		}
	}

	/** A "/view_icons/<key>" value's pictures: view_icons/<key>1.png and <key>2.png. */
	private static void pictures(TourZip zip, String name, String icons) throws IOException {
		String key = icons.substring(icons.lastIndexOf('/') + 1);
		for (int i = 1; i <= 2; i++) add(zip, name + "/view_icons/" + key + i + ".png", StandInServer.image(key + i, 480, 320));
	}

	private static void add(TourZip zip, String entry, byte[] data) throws IOException {
		if (!zip.names.add(entry)) return;
		zip.putNextEntry(new ZipEntry(entry));
		zip.write(data);
		zip.closeEntry();
	}

	/** A zip that keeps the first file under each name: the folder's own, added first. */
	private static class TourZip extends ZipOutputStream {
		final Set<String> names = new HashSet<String>();

		TourZip(ByteArrayOutputStream out) {
			super(out);
		}
	}

	/** Silent MPEG-1 Layer III audio of about the given seconds: 417-byte frames (128 kbit/s, 44.1 kHz, mono) with empty side info. */
	static byte[] mp3(int seconds) {
		int frames = seconds * 44100 / 1152;
		byte[] out = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			out[i * 417] = (byte) 0xFF;
			out[i * 417 + 1] = (byte) 0xFB;
			out[i * 417 + 2] = (byte) 0x90;
			out[i * 417 + 3] = (byte) 0xC0;
		}
		return out;
	}
}
