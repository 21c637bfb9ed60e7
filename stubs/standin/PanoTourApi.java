// Stand-in server: the app's own API on app.panotour.example (api.php?op=...).
package standin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Request;

/**
 * The ops of NetApiHelper's header comment over stubs/standin-data/panotour.json, with the state
 * (likes, follows, comments, uploads, plays, bound accounts, new users) kept in memory. Times are
 * unix seconds inside; publishTime goes out as "yyyy-MM-dd HH:mm:ss", commentTime and collectTime
 * as seconds. Files: img/... and audio/... paths of this host (uploads as uploaded, else a
 * generated plain image or a short tone).
 */
public class PanoTourApi {
	static final String HOST = "app.panotour.example";
	/** Page sizes: lists paged by time, like lists (DetailLikeActivity pages at 20), the hot list. */
	static final int PAGE = 10, LIKE_PAGE = 20, HOT = 20;

	/** A timed relation: a like (user, pano) or a follow (follower, followed). */
	static class Rel {
		final String who, what;
		final long time;

		Rel(String who, String what, long time) {
			this.who = who;
			this.what = what;
			this.time = time;
		}
	}

	/** A voice comment on a pano or a user's 360 pano. */
	static class Comment {
		String id, pano, user, audio;
		int length;
		long time;
	}

	static Map<String, JSONObject> users, panos, u360;
	static List<JSONObject> areas, classifies;
	static List<Rel> follows, panoLikes, u360Likes;
	static List<Comment> panoComments, u360Comments;
	static Map<String, String> accounts;
	/** Served files by path: byte[] uploaded, int[] {w, h} generated image, anything else a generated tone. */
	static Map<String, Object> media;
	static int nextId;

	static void register() {
		StandInServer.op(HOST, "enter_app", new StandInServer.Op() {
			@Override
			public Object handle(Request r) throws Exception {
				JSONObject app = (JSONObject) StandInServer.json("app.json");
				return new JSONObject().put("version", app.getString("version"));
			}
		});
		StandInServer.op(HOST, "getstartad", new StandInServer.Op() {
			@Override
			public Object handle(Request r) throws Exception {
				return StandInServer.image("startad", 480, 800);
			}
		});
		String[] ops = { "hot_list", "newest_list", "newest_more", "search", "province_panos", "like720_list",
				"classify_panos", "area_sort", "feature_day_hot", "feature_day_comment", "feature_day_recommend",
				"feature_classify", "pano_like_list", "pano_like_more", "pano_comments", "pano_comments_more",
				"love_pano", "user360_like", "pano_play", "user360_play", "following", "followers", "follow",
				"view_user", "bind_account", "set_user_info", "pano_comment_add", "user360_comment_add",
				"user360_list", "user360_list_more", "user360_love_list", "user360_comments", "homepage_taken",
				"homepage_like360", "pano_show", "img/", "audio/" };
		for (final String op : ops) {
			StandInServer.op(HOST, op, new StandInServer.Op() {
				@Override
				public Object handle(Request r) throws Exception {
					return answer(op, r);
				}
			});
		}
	}

	static synchronized Object answer(String op, Request r) throws Exception {
		if (users == null)
			load();
		String me = r.get("sessionId"), id = r.get("panoId");
		JSONObject pano = panos.get(id), shot = u360.get(id), user = users.get(r.get("userId"));
		switch (op) {
		case "hot_list":
			return panoList(hot(), me, Long.MAX_VALUE, HOT);
		case "newest_list":
			return panoList(byTime(new ArrayList<JSONObject>(panos.values())), me, Long.MAX_VALUE, PAGE);
		case "newest_more":
			return panoList(byTime(new ArrayList<JSONObject>(panos.values())), me, secs(r.get("publishTime")), PAGE);
		case "search":
		case "province_panos":
		case "classify_panos":
			if (op.equals("classify_panos") && r.get("classifyId").equals("0")) // the hot "classify"
				return panoList(hot(), me, Long.MAX_VALUE, HOT);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : panos.values())
				if (matches(op, p, r))
					found.add(p);
			return panoList(byTime(found), me, Long.MAX_VALUE, Integer.MAX_VALUE);
		case "like720_list":
			JSONArray liked = new JSONArray();
			for (Rel like : newestFirst(panoLikes))
				if (like.who.equals(r.get("userId")))
					liked.put(pano(panos.get(like.what), me));
			return liked;
		case "area_sort":
			JSONArray sorts = new JSONArray();
			for (JSONObject a : areas) {
				int[] n = counts(a.getString("circleName"));
				if (n[0] > 0)
					sorts.put(new JSONObject().put("circleId", a.getString("circleId"))
							.put("circleName", a.getString("circleName")).put("circleIcon", "img/area_" + a.getString("circleId") + ".png")
							.put("total", "" + n[1]).put("width", "" + a.getInt("width")).put("height", "" + a.getInt("height"))
							.put("panoCount", "" + n[0]));
			}
			return sorts;
		case "feature_classify":
			JSONArray all = new JSONArray();
			for (JSONObject c : classifies)
				all.put(classify(c.getString("id"), c.getString("classifyName"), inClassify(c.getString("id"))));
			return all;
		case "feature_day_hot":
			return new JSONArray().put(classify("0", "热度排行", hot().subList(0, Math.min(HOT, panos.size()))));
		case "feature_day_comment":
		case "feature_day_recommend":
			// the classify whose panos drew the most comments (day_comment) or plays (day_recommend)
			JSONObject best = null;
			int most = -1;
			for (JSONObject c : classifies) {
				int n = 0;
				for (JSONObject p : inClassify(c.getString("id")))
					n += op.endsWith("comment") ? count(panoComments, p.getString("publishPanoId")) : p.getInt("plays");
				if (n > most) {
					most = n;
					best = c;
				}
			}
			return new JSONArray().put(classify(best.getString("id"), best.getString("classifyName"),
					inClassify(best.getString("id"))));
		case "pano_like_list":
		case "pano_like_more":
			JSONArray likers = new JSONArray();
			long before = op.endsWith("more") ? secs(r.get("collectTime")) : Long.MAX_VALUE;
			for (Rel like : newestFirst(panoLikes))
				if (like.what.equals(id) && like.time < before && likers.length() < LIKE_PAGE)
					likers.put(commentUser(like.who, me).put("collectTime", "" + like.time));
			return likers;
		case "pano_comments":
		case "pano_comments_more":
			JSONArray comments = new JSONArray();
			long older = op.endsWith("more") ? secs(r.get("commentTime")) : Long.MAX_VALUE;
			for (Comment c : newestFirst(panoComments, id))
				if (c.time < older && comments.length() < PAGE)
					comments.put(new JSONObject().put("commentId", c.id).put("userId", c.user)
							.put("audioLength", "" + c.length).put("commentTime", "" + c.time)
							.put("user", commentUser(c.user, me)));
			return comments;
		case "love_pano":
		case "user360_like":
			boolean isPano = op.equals("love_pano");
			if (!users.containsKey(me) || (isPano ? pano : shot) == null)
				return failed();
			List<Rel> likes = isPano ? panoLikes : u360Likes;
			if (r.get("isenjoy").contains("1"))
				remove(likes, me, id);
			else if (!likers(likes, id).contains(me))
				likes.add(new Rel(me, id, now()));
			return new JSONObject().put("status", "1").put("loveCount", "" + likers(likes, id).size());
		case "pano_play":
		case "user360_play":
			JSONObject played = op.equals("pano_play") ? pano : shot;
			if (played == null)
				return failed();
			played.put("plays", played.getInt("plays") + 1);
			return new JSONObject().put("playCount", "" + played.getInt("plays"));
		case "following":
		case "followers":
			JSONArray people = new JSONArray();
			boolean out = op.equals("following");
			for (Rel f : newestFirst(follows))
				if ((out ? f.who : f.what).equals(r.get("userId")))
					people.put(commentUser(out ? f.what : f.who, me).put("collectTime", "" + f.time));
			return people;
		case "follow":
			if (!users.containsKey(me) || user == null || me.equals(r.get("userId")))
				return new JSONObject().put("status", "0");
			remove(follows, me, r.get("userId"));
			if (!r.get("isfollow").contains("1"))
				follows.add(new Rel(me, r.get("userId"), now()));
			return new JSONObject().put("status", "1");
		case "view_user":
			return user == null ? null : user360User(user, me);
		case "bind_account":
			String account = r.get("sinaId");
			if (account.length() == 0)
				return failed();
			if (!accounts.containsKey(account)) {
				String uid = users.containsKey(r.get("userId")) ? r.get("userId") : "" + (++nextId);
				if (!users.containsKey(uid))
					users.put(uid, new JSONObject().put("userId", uid).put("userName", "").put("userSex", "1")
							.put("userDescription", "").put("backgroundPano", "0").put("head", ""));
				accounts.put(account, uid);
			}
			return new JSONObject().put("userId", accounts.get(account));
		case "set_user_info":
			JSONObject self = users.get(me);
			if (self == null)
				return failed();
			self.put("userName", r.get("userName")).put("userDescription", r.get("userSign"))
					.put("userSex", r.get("userSex")).put("backgroundPano", r.get("backgroundPano"));
			byte[] head = r.files.get("userImage");
			if (head != null) {
				String path = "img/head_" + me + "_" + media.size() + ".jpg";
				media.put(path, head);
				self.put("head", path);
			}
			return new JSONObject().put("status", "1");
		case "pano_comment_add":
		case "user360_comment_add":
			isPano = op.equals("pano_comment_add");
			byte[] audio = r.files.get("audio");
			if (!users.containsKey(me) || (isPano ? pano : shot) == null || audio == null)
				return failed();
			Comment c = comment(isPano, id, me, r.getInt("audioLength", 0), now());
			media.put(c.audio, audio);
			return new JSONObject().put("status", "1").put("commentId", c.id).put("commentTime", "" + c.time);
		case "user360_list":
		case "user360_list_more":
			JSONArray shots = new JSONArray();
			long until = op.endsWith("more") ? secs(r.get("publishTime")) : Long.MAX_VALUE;
			for (JSONObject s : byTime(new ArrayList<JSONObject>(u360.values())))
				if (secs(s.getString("publishTime")) < until && shots.length() < PAGE)
					shots.put(user360(s, me));
			return shots;
		case "user360_love_list":
			JSONArray lovers = new JSONArray();
			for (Rel like : newestFirst(u360Likes))
				if (like.what.equals(id)) {
					JSONObject u = users.get(like.who);
					lovers.put(new JSONObject().put("userId", like.who).put("userName", u.getString("userName"))
							.put("userSex", u.getString("userSex")).put("userThumbImage", u.getString("head")));
				}
			return lovers;
		case "user360_comments":
			JSONArray said = new JSONArray();
			for (Comment k : newestFirst(u360Comments, id)) {
				JSONObject u = users.get(k.user);
				said.put(new JSONObject().put("userId", k.user).put("commentInfo", k.audio)
						.put("commentTime", "" + k.time).put("audioLength", "" + k.length)
						.put("user", new JSONObject().put("userName", u.getString("userName"))
								.put("userSex", u.getString("userSex")).put("userThumbImage", u.getString("head"))));
			}
			return said;
		case "homepage_taken":
		case "homepage_like360":
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (op.equals("homepage_taken")) {
				for (JSONObject s : byTime(new ArrayList<JSONObject>(u360.values())))
					if (s.getString("userId").equals(r.get("userId")))
						rows.add(s);
			} else {
				for (Rel like : newestFirst(u360Likes))
					if (like.who.equals(r.get("userId")))
						rows.add(u360.get(like.what));
			}
			JSONArray page = new JSONArray();
			for (JSONObject s : rows) {
				JSONObject b = user360(s, me);
				page.put(new JSONObject().put("panoImg", b.get("panoImg")).put("audio", b.get("audio"))
						.put("audioLength", b.get("audioLength")).put("audioPlayCount", b.get("audioPlayCount"))
						.put("commentCount", b.get("commentCount")).put("loveCount", b.get("loveCount"))
						.put("publishTime", b.get("publishTime")));
			}
			return page;
		case "pano_show":
			return pano == null ? null : show(pano(pano, ""));
		default: // a file: img/NAME or audio/NAME
			Object file = media.get(r.path.substring(1));
			if (file instanceof byte[])
				return file;
			if (file instanceof int[])
				return StandInServer.image(r.path, ((int[]) file)[0], ((int[]) file)[1]);
			return file == null ? null : tone(r.path);
		}
	}

	// ----------------------------------------------------------- data

	/** Whether the app's API holds this pano. */
	static synchronized boolean holds(String id) throws Exception {
		if (users == null)
			load();
		return panos.containsKey(id);
	}

	static void load() throws Exception {
		JSONObject data = (JSONObject) StandInServer.json("panotour.json");
		users = new LinkedHashMap<String, JSONObject>();
		panos = new LinkedHashMap<String, JSONObject>();
		u360 = new LinkedHashMap<String, JSONObject>();
		areas = new ArrayList<JSONObject>();
		classifies = new ArrayList<JSONObject>();
		follows = new ArrayList<Rel>();
		panoLikes = new ArrayList<Rel>();
		u360Likes = new ArrayList<Rel>();
		panoComments = new ArrayList<Comment>();
		u360Comments = new ArrayList<Comment>();
		accounts = new HashMap<String, String>();
		media = new HashMap<String, Object>();
		JSONArray list = data.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			String head = "img/head_" + u.getString("userId") + ".jpg";
			users.put(u.getString("userId"), u.put("head", head));
			media.put(head, new int[] { 160, 160 });
			nextId = Math.max(nextId, Integer.parseInt(u.getString("userId")));
		}
		list = data.getJSONArray("follows");
		for (int i = 0; i < list.length(); i++) {
			JSONArray f = list.getJSONArray(i);
			follows.add(new Rel(f.getString(0), f.getString(1), secs(f.getString(2))));
		}
		list = data.getJSONArray("areas");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			areas.add(a);
			media.put("img/area_" + a.getString("circleId") + ".png", new int[] { a.getInt("width"), a.getInt("height") });
		}
		list = data.getJSONArray("classifies");
		for (int i = 0; i < list.length(); i++)
			classifies.add(list.getJSONObject(i));
		for (String kind : new String[] { "panos", "user360" }) {
			boolean isPano = kind.equals("panos");
			list = data.getJSONArray(kind);
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				String id = p.getString("publishPanoId");
				long time = secs(p.getString("publishTime"));
				(isPano ? panos : u360).put(id, p);
				media.put(isPano ? "img/preview_" + id + ".jpg" : "img/u360_" + id + ".jpg",
						isPano ? new int[] { 800, 400 } : new int[] { 1024, 512 });
				media.put((isPano ? "audio/pano_" : "audio/u360_") + id + ".m4a", "tone");
				JSONArray likers = p.getJSONArray("likers");
				for (int k = 0; k < likers.length(); k++)
					(isPano ? panoLikes : u360Likes).add(new Rel(likers.getString(k), id, time + 3600 * (k + 1)));
				JSONArray said = p.getJSONArray("comments");
				for (int k = 0; k < said.length(); k++) {
					Comment c = comment(isPano, id, said.getJSONArray(k).getString(0), said.getJSONArray(k).getInt(1),
							time + 5400 * (k + 1));
					media.put(c.audio, "tone");
				}
			}
		}
	}

	/** Adds a comment; its time moves on a second while that user's audio path of that time is taken. */
	static Comment comment(boolean isPano, String pano, String user, int length, long time) {
		Comment c = new Comment();
		List<Comment> list = isPano ? panoComments : u360Comments;
		c.id = "" + (panoComments.size() + u360Comments.size() + 1);
		c.pano = pano;
		c.user = user;
		c.length = length;
		do {
			c.time = time++;
			c.audio = "audio/" + (isPano ? "comment_" : "u360comment_") + pano + "_" + user + "_" + c.time + ".m4a";
		} while (media.containsKey(c.audio));
		list.add(c);
		return c;
	}

	// ----------------------------------------------------------- answers

	static JSONObject failed() throws Exception {
		return new JSONObject().put("status", "-1");
	}

	/** PanoBean, as seen by the user me. */
	static JSONObject pano(JSONObject p, String me) throws Exception {
		String id = p.getString("publishPanoId");
		JSONObject out = new JSONObject();
		for (String key : new String[] { "publishPanoId", "title", "address", "province", "lat", "lng", "audioLength",
				"publishTime", "description", "downloadUrl" })
			out.put(key, p.getString(key));
		JSONObject area = null;
		for (JSONObject a : areas)
			if (a.getString("circleName").equals(p.getString("province")))
				area = a;
		return out.put("configUrl", "").put("audioPlayCount", "" + p.getInt("plays"))
				.put("commentCount", "" + count(panoComments, id)).put("loveCount", "" + likers(panoLikes, id).size())
				.put("isenjoy", likers(panoLikes, id).contains(me) ? "1" : "0").put("user", area == null ? null : circle(area));
	}

	/** A province as PanoBean.user: its circle. */
	static JSONObject circle(JSONObject area) throws Exception {
		String img = "img/area_" + area.getString("circleId") + ".png";
		return new JSONObject().put("circleId", area.getString("circleId")).put("circleName", area.getString("circleName"))
				.put("circleImg", img).put("circleMiddleImage", img).put("circleOriginalImage", img).put("circleThumbImage", img)
				.put("circleDes", area.getString("circleName")).put("panoCount", "" + counts(area.getString("circleName"))[0]);
	}

	/** The number of panos of a province (display name) and their loves. */
	static int[] counts(String province) throws Exception {
		int[] n = new int[2];
		for (JSONObject p : panos.values())
			if (p.getString("province").equals(province)) {
				n[0]++;
				n[1] += likers(panoLikes, p.getString("publishPanoId")).size();
			}
		return n;
	}

	/** PanoBeans of the list published before the given time, at most max. */
	static JSONArray panoList(List<JSONObject> list, String me, long before, int max) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject p : list)
			if (secs(p.getString("publishTime")) < before && out.length() < max)
				out.put(pano(p, me));
		return out;
	}

	/** Search (key in title, description, address or province), province (display name, either a prefix of the other) or classify. */
	static boolean matches(String op, JSONObject p, Request r) throws Exception {
		if (op.equals("search")) {
			String key = r.get("key").trim().toLowerCase();
			String text = (p.getString("title") + "\n" + p.getString("description") + "\n" + p.getString("address")
					+ "\n" + p.getString("province")).toLowerCase();
			return key.length() > 0 && text.contains(key);
		}
		if (op.equals("province_panos")) {
			String name = r.get("province"), province = p.getString("province");
			return name.length() > 0 && (name.startsWith(province) || province.startsWith(name));
		}
		return p.getString("classifyId").equals(r.get("classifyId"));
	}

	static List<JSONObject> inClassify(String classifyId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : panos.values())
			if (p.getString("classifyId").equals(classifyId))
				list.add(p);
		return list;
	}

	/** ClassifyBean: its thumb is the preview of its most loved pano. */
	static JSONObject classify(String id, String name, List<JSONObject> list) throws Exception {
		List<JSONObject> sorted = byLoves(list);
		JSONObject out = new JSONObject().put("id", id).put("classifyName", name).put("panoCount", "" + list.size());
		if (sorted.isEmpty())
			return out.put("thumb", "").put("width", "0").put("height", "0");
		return out.put("thumb", "img/preview_" + sorted.get(0).getString("publishPanoId") + ".jpg").put("width", "800")
				.put("height", "400");
	}

	static JSONObject commentUser(String userId, String me) throws Exception {
		JSONObject u = users.get(userId);
		return new JSONObject().put("userId", userId).put("userName", u.getString("userName"))
				.put("userSex", u.getString("userSex")).put("userThumbImage", u.getString("head"))
				.put("isfollow", follows(me, userId) ? "1" : "0");
	}

	static JSONObject user360User(JSONObject u, String me) throws Exception {
		String id = u.getString("userId");
		int friends = 0, followers = 0;
		for (Rel f : follows) {
			friends += f.who.equals(id) ? 1 : 0;
			followers += f.what.equals(id) ? 1 : 0;
		}
		String head = u.getString("head");
		return new JSONObject().put("userId", id).put("userName", u.getString("userName"))
				.put("userSex", u.getString("userSex")).put("userImage", head).put("userMiddleImage", head)
				.put("userOriginalImage", head).put("userThumbImage", head)
				.put("userDescription", u.getString("userDescription")).put("friendsCount", "" + friends)
				.put("followersCount", "" + followers).put("backgroundPano", u.getString("backgroundPano"))
				.put("isfollow", follows(me, id) ? "1" : "0");
	}

	/** User360Bean, as seen by the user me. */
	static JSONObject user360(JSONObject s, String me) throws Exception {
		String id = s.getString("publishPanoId");
		return new JSONObject().put("publishPanoId", id).put("userId", s.getString("userId"))
				.put("panoImg", "img/u360_" + id + ".jpg").put("audio", "audio/u360_" + id + ".m4a")
				.put("audioLength", s.getString("audioLength")).put("audioPlayCount", "" + s.getInt("plays"))
				.put("commentCount", "" + count(u360Comments, id)).put("loveCount", "" + likers(u360Likes, id).size())
				.put("publishTime", s.getString("publishTime")).put("isenjoy", likers(u360Likes, id).contains(me) ? "1" : "0")
				.put("user", user360User(users.get(s.getString("userId")), me));
	}

	/** The pano_show page. */
	static String show(JSONObject p) throws Exception {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.getString("title")) + "</title></head><body>"
				+ "<h1>" + esc(p.getString("title")) + "</h1><p>" + esc(p.getString("province") + " " + p.getString("address"))
				+ "</p><img src=\"img/preview_" + esc(p.getString("publishPanoId")) + ".jpg\" width=\"100%\"><p>"
				+ esc(p.getString("description")) + "</p><p>&#9829; " + p.getString("loveCount") + " &middot; &#9998; "
				+ p.getString("commentCount") + " &middot; &#9654; " + p.getString("audioPlayCount") + "</p></body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ----------------------------------------------------------- helpers

	static List<JSONObject> hot() throws Exception {
		return byLoves(byTime(new ArrayList<JSONObject>(panos.values())));
	}

	/** Most loved first (stable, so equal loves keep their order). */
	static List<JSONObject> byLoves(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return likers(panoLikes, b.optString("publishPanoId")).size() - likers(panoLikes, a.optString("publishPanoId")).size();
			}
		});
		return sorted;
	}

	/** Newest publishTime first. */
	static List<JSONObject> byTime(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(secs(b.optString("publishTime")), secs(a.optString("publishTime")));
			}
		});
		return list;
	}

	static List<Rel> newestFirst(List<Rel> list) {
		List<Rel> sorted = new ArrayList<Rel>(list);
		Collections.sort(sorted, new Comparator<Rel>() {
			public int compare(Rel a, Rel b) {
				return Long.compare(b.time, a.time);
			}
		});
		return sorted;
	}

	static List<Comment> newestFirst(List<Comment> list, String pano) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment c : list)
			if (c.pano.equals(pano))
				found.add(c);
		Collections.sort(found, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return Long.compare(b.time, a.time);
			}
		});
		return found;
	}

	static List<String> likers(List<Rel> likes, String id) {
		List<String> who = new ArrayList<String>();
		for (Rel like : likes)
			if (like.what.equals(id))
				who.add(like.who);
		return who;
	}

	static int count(List<Comment> list, String pano) {
		return newestFirst(list, pano).size();
	}

	static boolean follows(String who, String whom) {
		for (Rel f : follows)
			if (f.who.equals(who) && f.what.equals(whom))
				return true;
		return false;
	}

	/** Removes the relation who→what; true when there was one. */
	static boolean remove(List<Rel> list, String who, String what) {
		boolean had = false;
		for (Iterator<Rel> it = list.iterator(); it.hasNext();) {
			Rel rel = it.next();
			if (rel.who.equals(who) && rel.what.equals(what)) {
				it.remove();
				had = true;
			}
		}
		return had;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Unix seconds of digits or of "yyyy-MM-dd HH:mm:ss"; anything else is no bound. */
	static long secs(String time) {
		try {
			if (time.matches("\\d+"))
				return Long.parseLong(time);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	/** One second of a sine tone as 8 kHz 16-bit mono PCM WAV; the pitch comes from the name. */
	static byte[] tone(String name) throws IOException {
		int rate = 8000, n = rate;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
		double f = 300 + (name.hashCode() & 0x1ff);
		for (int i = 0; i < n; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / rate)));
		return b.array();
	}
}
