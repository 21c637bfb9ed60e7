/*
 * Builds the request URLs for the app's server and, for the GET calls this class reads itself,
 * fetches the body through NetHelper or FileCache and parses it into beans. Every request URL
 * comes from api(), which appends URL-encoded name/value pairs to the op. The list calls return
 * null when the request or parsing fails and an empty list when the server sends an empty array.
 * Calls that take an AjaxParams only add fields and return the URL; the caller posts the params
 * there. lovePano keeps the cached like list in step by deleting it whenever a like or unlike
 * succeeds.
 */
package com.renralin.visiospace.ui.webcache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renralin.visiospace.ui.AppConfig;
import com.renralin.visiospace.ui.web.beans.AreaSort;
import com.renralin.visiospace.ui.web.beans.CommentBean;
import com.renralin.visiospace.ui.web.beans.CommentUser;
import com.renralin.visiospace.ui.web.beans.HomePageBean;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.web.beans.User360Bean;
import com.renralin.visiospace.ui.web.beans.User360CommentBean;
import com.renralin.visiospace.ui.web.beans.User360LoveUser;
import com.renralin.visiospace.ui.web.beans.User360User;
import com.zaltaria.beans.PayBean;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call to the app's server: http://app.panotour.example/api.php?op=OP&... Parameters are
 * URL-encoded in the query (GET) or sent as form fields (POST; multipart where a file is sent).
 * sessionId is the signed-in user's id ("" when nobody is signed in); userId is the user asked
 * about. Arrays are JSON arrays of objects; the fields are those the beans parse.
 * PanoBean {publishPanoId, title, address, province (display name), lat, lng, audioLength,
 * audioPlayCount, commentCount, loveCount, publishTime "yyyy-MM-dd HH:mm:ss", description, isenjoy
 * "0"/"1", downloadUrl, configUrl, user{circleId, circleName, circleImg, circleMiddleImage,
 * circleOriginalImage, circleThumbImage, circleDes, friendsCount, followersCount, backgroundPano,
 * isfollow, panoCount}}. CommentUser {userId, userName, userSex, userThumbImage, isfollow "0"/"1",
 * collectTime}. User360User {userId, userName, userSex "0" female/"1" male, userImage,
 * userMiddleImage, userOriginalImage, userThumbImage, userDescription, friendsCount,
 * followersCount, backgroundPano "0".."3", isfollow}. Paths in panoImg, audio, commentInfo and
 * userThumbImage are relative to http://app.panotour.example/ (e.g. "img/head_27.jpg").
 *
 * GET, read by this class:
 * hot_list, newest_list (sessionId) -> [PanoBean]
 * newest_more (sessionId, publishTime) -> [PanoBean] published before publishTime
 * search (sessionId, key) -> [PanoBean]
 * province_panos (sessionId, province = display name) -> [PanoBean]
 * like720_list (sessionId, userId) -> [PanoBean] that userId liked
 * area_sort -> [{circleId, circleName, circleIcon, total, width, height, panoCount}]
 * pano_like_list (sessionId, panoId) -> [CommentUser] (cached by the app; isfollow as seen by sessionId)
 * pano_like_more (sessionId, panoId, collectTime) -> [CommentUser] liked before collectTime
 * pano_comments (sessionId, panoId) -> [{commentId, userId, audioLength, commentTime (unix seconds),
 * user{CommentUser}}], newest first (cached by the app)
 * pano_comments_more (sessionId, panoId, commentTime) -> same, older than commentTime
 * love_pano (sessionId, panoId, isenjoy = state before: "0" like, "1" unlike) -> {loveCount}
 * pano_play (sessionId, panoId) -> {playCount} (counts one play of the official audio)
 * following, followers (sessionId, userId) -> [CommentUser]
 * follow (sessionId, userId, isfollow = state before: "0" follow, "1" unfollow) -> {status: 1 = done}
 * view_user (sessionId, userId) -> {User360User}
 * GET, read by the screens: feature_day_hot, feature_day_comment, feature_day_recommend,
 * feature_classify -> [{id, classifyName, thumb, width, height, panoCount}]; pano_show (panoId) -> HTML page.
 * POST: bind_account (appKey, sinaId = Sina uid or Tencent openid, userId = current or "") ->
 * {userId} (the user bound to that account, created when new);
 * set_user_info (sessionId, userName, userSign, userSex, backgroundPano, optional file userImage)
 * -> {status} (< 0 failure);
 * pano_comment_add, user360_comment_add (multipart: sessionId, panoId, audioLength seconds, file audio .m4a);
 * classify_panos (sessionId, classifyId) -> [PanoBean];
 * user360_list (sessionId) -> [User360Bean {publishPanoId, userId, panoImg, audio, audioLength,
 * audioPlayCount, commentCount, loveCount, publishTime, isenjoy, user{User360User}}];
 * user360_list_more (sessionId, publishTime) -> [User360Bean] older;
 * user360_love_list (sessionId, panoId) -> [{userId, userName, userSex, userThumbImage}];
 * user360_like (sessionId, panoId, isenjoy as love_pano) -> {loveCount};
 * user360_play (sessionId, panoId) -> {playCount};
 * user360_comments (sessionId, panoId) -> [{userId, commentInfo = audio path, commentTime
 * seconds, audioLength, user{userName, userSex, userThumbImage}}];
 * homepage_taken, homepage_like360 (sessionId, userId) -> [{panoImg, audio, audioLength,
 * audioPlayCount, commentCount, loveCount, publishTime}].
 * Files: img/preview_PANOID.jpg (preview), audio/pano_PANOID.m4a (official audio),
 * audio/comment_PANOID_USERID_COMMENTTIME.m4a (a pano_comment_add upload).
 */
public class NetApiHelper {
	private static final String HOST = "http://app.panotour.example/";
	/**
	 * Every request URL starts here; api() appends the op name and its parameters.
	 */
	private static final String API = HOST + "api.php?op=";

	// ----------------------------------------------------------- requests

	private static String enc(String value) {
		try {
			// A null value is sent as an empty parameter; UTF-8 is a charset every Java platform
			// supports, so the catch is not reached in practice.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The URL of op with the given name/value pairs. */
	private static String api(String op, String... nameValues) {
		// Names are appended as given and values URL-encoded; a trailing name without a value is
		// dropped. api("view_user", "sessionId", "7", "userId", "9") gives API +
		// "view_user&sessionId=7&userId=9".
		StringBuilder url = new StringBuilder(API).append(op);
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			url.append('&').append(nameValues[i]).append('=').append(enc(nameValues[i + 1]));
		return url.toString();
	}

	private static String session() {
		// The signed-in user's id from AppConfig, read at each call so a sign-in or sign-out
		// applies to the next request.
		return AppConfig.getInstance().getUserId();
	}

	/** The body of a GET, fetched fresh; null on any failure. */
	private static String get(String url) {
		try {
			// A no-cache GET, so lists are always current; a non-200 status arrives as
			// ErrorException and, like an I/O error, becomes null.
			HttpURLConnection conn = NetHelper.open(url, true);
			try {
				return NetHelper.readInputStream(conn.getInputStream(), "UTF-8");
			} finally {
				// Disconnecting in finally releases the connection even when reading the body
				// fails.
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		} catch (ErrorException e) {
			return null;
		}
	}

	/** The body of a GET through the file cache; refresh drops the cached copy first. */
	private static String cached(String url, boolean refresh) {
		FileCache fc = FileCache.getInstance();
		if (refresh)
			fc.deleteCachedFile(url);
		// The expiry time is chosen per URL by AppConfig; deleting first on refresh means the load
		// finds no stored copy for this URL.
		return fc.loadWebUTF8File(url, AppConfig.getInstance().getExpired_time(url));
	}

	/** A field of a JSON object body, or null when the body is not one or lacks it. */
	private static String field(String body, String name) {
		if (body == null)
			return null;
		try {
			JSONObject json = new JSONObject(body);
			// A missing field gives null rather than an exception, so callers test a single null
			// for every kind of failure.
			return json.has(name) ? json.getString(name) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean hasNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one still connecting, counts as offline.
		return info != null && info.isConnected();
	}

	// ----------------------------------------------------------- parsers

	private static abstract class Item<T> {
		/**
		 * One parser per bean type, letting parseList turn a JSON array into any bean list.
		 */
		abstract T parse(JSONObject json);
	}

	/** The objects of a JSON array body; null when the body is not an array. */
	private static <T> List<T> parseList(String body, Item<T> item) {
		if (body == null)
			return null;
		try {
			JSONArray arr = new JSONArray(body);
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < arr.length(); i++) {
				// Entries that are not objects are skipped, so [{...}, 3] yields a one-item list;
				// an empty array gives an empty list, which callers can tell apart from a failed
				// request's null.
				JSONObject json = arr.optJSONObject(i);
				if (json != null)
					list.add(item.parse(json));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Parsers without state, shared by every call that returns that bean type.
	 */
	private static final Item<PanoBean> PANO = new Item<PanoBean>() {
		PanoBean parse(JSONObject json) {
			return PanoBean.parseJson(json);
		}
	};
	private static final Item<CommentUser> COMMENT_USER = new Item<CommentUser>() {
		CommentUser parse(JSONObject json) {
			return CommentUser.parseCommentUser(json);
		}
	};
	private static final Item<CommentBean> COMMENT = new Item<CommentBean>() {
		CommentBean parse(JSONObject json) {
			return CommentBean.parseCommentBean(json);
		}
	};

	/**
	 * For bodies the screens fetch themselves, such as classify_panos answers.
	 */
	public static List<PanoBean> parsePanoBeanList(String body) {
		return parseList(body, PANO);
	}

	/** Never null: a body that is not an array gives an empty list. */
	public static List<User360LoveUser> parseLove360(String body) {
		List<User360LoveUser> list = parseList(body, new Item<User360LoveUser>() {
			User360LoveUser parse(JSONObject json) {
				return User360LoveUser.parseJson(json);
			}
		});
		return list == null ? new ArrayList<User360LoveUser>() : list;
	}

	/**
	 * Parses a user360_comments body; null when the body is not an array.
	 */
	public static List<User360CommentBean> parseUserPanoComments(String body) {
		return parseList(body, new Item<User360CommentBean>() {
			User360CommentBean parse(JSONObject json) {
				return User360CommentBean.parseJson(json);
			}
		});
	}

	/**
	 * Parses a user360_list or user360_list_more body.
	 */
	public static List<User360Bean> parseUser360List(String body) {
		return parseList(body, new Item<User360Bean>() {
			User360Bean parse(JSONObject json) {
				return User360Bean.parseJson(json);
			}
		});
	}

	/**
	 * Parses a homepage_taken or homepage_like360 body.
	 */
	public static List<HomePageBean> parseHomePageBeans(String body) {
		return parseList(body, new Item<HomePageBean>() {
			HomePageBean parse(JSONObject json) {
				return HomePageBean.parseJson(json);
			}
		});
	}

	/** The tours under "list" of a dyt_tourlist answer (app.panoguide.example). */
	public static List<PayBean> parsePayList(String json) throws JSONException {
		// Unlike parseList, nothing here is caught: a missing "list", a non-object entry or a
		// malformed body throws JSONException to the caller.
		JSONArray arr = new JSONObject(json).getJSONArray("list");
		List<PayBean> list = new ArrayList<PayBean>();
		for (int i = 0; i < arr.length(); i++)
			list.add(PayBean.parseJson(arr.getJSONObject(i)));
		return list;
	}

	// ----------------------------------------------------------- pano lists

	public static List<PanoBean> doHotlistOp(String userId) {
		// Null on a failed request or a body that is not an array; the session is the userId
		// passed in, not the stored one.
		return parseList(get(api("hot_list", "sessionId", userId)), PANO);
	}

	public static List<PanoBean> doNewestlistOp(String userId) {
		return parseList(get(api("newest_list", "sessionId", userId)), PANO);
	}

	public static List<PanoBean> doNewestlistPullLoad(String lastPublishTime) {
		// The server answers with panos published before lastPublishTime, so passing the last
		// shown item's time gives the next page.
		return parseList(get(api("newest_more", "sessionId", session(), "publishTime", lastPublishTime)), PANO);
	}

	/**
	 * Both the key and the session id are URL-encoded by api(), so any text can be searched.
	 */
	public static List<PanoBean> doSearchlistOp(String key, String sessionId) {
		return parseList(get(api("search", "sessionId", sessionId, "key", key)), PANO);
	}

	public static List<PanoBean> doProvincePanoList(String provinceName, String userId) {
		// province is the display name, not an id.
		return parseList(get(api("province_panos", "sessionId", userId, "province", provinceName)), PANO);
	}

	public static List<PanoBean> homepageLike720List(String userId) {
		// Lists the panos userId liked, with the signed-in user as session.
		return parseList(get(api("like720_list", "sessionId", session(), "userId", userId)), PANO);
	}

	public static List<AreaSort> doAreaSortOp() {
		// The body, null on failure, goes straight to AreaSort's parser.
		return AreaSort.parseAreaSortApi(get(api("area_sort")));
	}

	/** Feature lists, fetched by the caller; params has nothing to add (callers pass null). */
	public static String featureDayHot(AjaxParams params) {
		// Only builds the URL; params is not read, so null is accepted.
		return api("feature_day_hot");
	}

	public static String featureDayComment(AjaxParams params) {
		return api("feature_day_comment");
	}

	public static String featureDayRecommend(AjaxParams params) {
		return api("feature_day_recommend");
	}

	public static String featureClassify(AjaxParams params) {
		return api("feature_classify");
	}

	public static String featureClassifyList(AjaxParams params, String classifyId) {
		// params must not be null here; both fields go into the form, and the caller posts it to
		// the returned URL.
		params.put("sessionId", session());
		params.put("classifyId", classifyId);
		return api("classify_panos");
	}

	// ----------------------------------------------------------- one pano

	/** The cache key (and URL) of a pano's like list. */
	public static String doPanoLikeUrl(String panoId) {
		// The session id is part of the key, so each signed-in user has a separate cached copy;
		// lovePano rebuilds this same string to delete it.
		return api("pano_like_list", "sessionId", session(), "panoId", panoId);
	}

	public static List<CommentUser> doPanoLikeList(String panoId) {
		// This call never forces a refresh; a stale copy goes away on expiry or when lovePano
		// deletes it.
		return parseList(cached(doPanoLikeUrl(panoId), false), COMMENT_USER);
	}

	public static List<CommentUser> doMorePanoLikeList(String panoId, String lastCollectTime) {
		return parseList(get(api("pano_like_more", "sessionId", session(), "panoId", panoId, "collectTime",
				lastCollectTime)), COMMENT_USER);
	}

	public static List<CommentBean> doPanoCommentList(String panoId, boolean forceRefresh) {
		// Comments are cached under their full URL, session id included, like the like list.
		return parseList(cached(api("pano_comments", "sessionId", session(), "panoId", panoId), forceRefresh), COMMENT);
	}

	public static List<CommentBean> doMorePanoCommentList(String panoId, String lastCommentTime, boolean refresh) {
		// Always fetched fresh, not cached: each page depends on lastCommentTime.
		return parseList(get(api("pano_comments_more", "sessionId", session(), "panoId", panoId, "commentTime",
				lastCommentTime)), COMMENT);
	}

	/** Likes (isenjoy "0") or unlikes (isenjoy "1") a pano; the new love count, or null on failure. */
	public static String lovePano(String panoId, String isenjoy) {
		String count = field(get(api("love_pano", "sessionId", session(), "panoId", panoId, "isenjoy", isenjoy)),
				"loveCount");
		// Only a counted like or unlike drops the cached like list, so the next doPanoLikeList
		// finds no stale copy; on failure the cache stays.
		if (count != null)
			FileCache.getInstance().deleteCachedFile(doPanoLikeUrl(panoId));
		return count;
	}

	/** Counts a play of the pano's official audio; true when the server counted it. */
	public static boolean commentAudioPlay(String panoId) {
		// True only when the answer is a JSON object holding playCount; its value is not used.
		return field(get(api("pano_play", "sessionId", session(), "panoId", panoId)), "playCount") != null;
	}

	/** Fills a voice comment upload and returns its URL. */
	public static String audioComment(AjaxParams params, File audio, String audioLength, String panoId) {
		params.put("sessionId", session());
		params.put("panoId", panoId);
		params.put("audioLength", audioLength);
		// The File goes in as a multipart part; the caller posts params to the returned
		// pano_comment_add URL.
		params.put("audio", audio);
		return api("pano_comment_add");
	}

	// ----------------------------------------------------------- users

	public static User360User viewUserInfo(String userId) {
		String body = get(api("view_user", "sessionId", session(), "userId", userId));
		try {
			// Null when the request fails or the body is not a JSON object.
			return body == null ? null : User360User.parseJson(new JSONObject(body));
		} catch (JSONException e) {
			return null;
		}
	}

	public static List<CommentUser> doUserFollowingList(String userId, String sessionId) {
		// Both lists take the session explicitly rather than reading AppConfig.
		return parseList(get(api("following", "sessionId", sessionId, "userId", userId)), COMMENT_USER);
	}

	public static List<CommentUser> doUserBeFollowedList(String userId, String sessionId) {
		return parseList(get(api("followers", "sessionId", sessionId, "userId", userId)), COMMENT_USER);
	}

	/** Follows (isfollowBefore "0") or unfollows (containing "1") a user; true when done. */
	public static boolean followUser(String userId, String isfollowBefore) {
		// Only a status of "1" counts; a failed request, a missing field or any other status gives
		// false.
		return "1".equals(field(get(api("follow", "sessionId", session(), "userId", userId, "isfollow",
				isfollowBefore)), "status"));
	}

	public static String getBindWeiboUrl() {
		// Returns only the URL; the caller fills the bind_account form.
		return api("bind_account");
	}

	/** Fills the upload of the user's profile (and head image, when there is one). */
	public static String setUserInfo(Context context, AjaxParams params) {
		AppConfig ac = AppConfig.getInstance();
		params.put("sessionId", ac.getUserId());
		params.put("userName", ac.getUserName(context));
		params.put("userSign", ac.getUserSign(context));
		// Gender and background index go as decimal text, e.g. 1 becomes "1".
		params.put("userSex", Integer.toString(ac.getUserGender()));
		params.put("backgroundPano", Integer.toString(ac.getUserBgIndex()));
		File head = new File(ac.getUserHeadFilepath(context));
		// The head image is attached only when the file exists, so the form stays text-only
		// otherwise.
		if (head.exists())
			params.put("userImage", head);
		return api("set_user_info");
	}

	// ----------------------------------------------------------- users' 360 panos

	public static String user360List(AjaxParams params) {
		// The user360 and homepage builders all follow one pattern: add sessionId and the call's
		// own fields to params, then return the URL to post them to.
		params.put("sessionId", session());
		return api("user360_list");
	}

	public static String user360ListMore(AjaxParams params, String lastPublishTime) {
		params.put("sessionId", session());
		// publishTime is sent as given; panos older than it come back.
		params.put("publishTime", lastPublishTime);
		return api("user360_list_more");
	}

	public static String love360List(AjaxParams params, String panoId) {
		params.put("sessionId", session());
		params.put("panoId", panoId);
		return api("user360_love_list");
	}

	public static String like360Pano(AjaxParams params, String panoId, String isenjoy) {
		params.put("sessionId", session());
		params.put("panoId", panoId);
		// isenjoy has the same meaning as for lovePano: the state before the tap.
		params.put("isenjoy", isenjoy);
		return api("user360_like");
	}

	public static String play360AudioPost(AjaxParams params, String panoId) {
		params.put("sessionId", session());
		params.put("panoId", panoId);
		return api("user360_play");
	}

	public static String userPanoAddComent(AjaxParams params, File audio, String audioLength, String panoId) {
		params.put("sessionId", session());
		params.put("panoId", panoId);
		params.put("audioLength", audioLength);
		// Same fields as audioComment, sent to the user360 comment op instead.
		params.put("audio", audio);
		return api("user360_comment_add");
	}

	public static String userPanoComments(AjaxParams params, String panoId) {
		params.put("sessionId", session());
		params.put("panoId", panoId);
		return api("user360_comments");
	}

	public static String homepageTakenList(AjaxParams params, String userId) {
		params.put("sessionId", session());
		params.put("userId", userId);
		return api("homepage_taken");
	}

	public static String homepageLike360List(AjaxParams params, String userId) {
		params.put("sessionId", session());
		params.put("userId", userId);
		return api("homepage_like360");
	}

	// ----------------------------------------------------------- media

	public static String getPanoPreviewImageUrl(String panoId) {
		// The id is URL-encoded into the file name: panoId "12" gives HOST + "img/preview_12.jpg".
		return HOST + "img/preview_" + enc(panoId) + ".jpg";
	}

	public static String getPanoOfficialCommentUrl(String panoId) {
		return HOST + "audio/pano_" + enc(panoId) + ".m4a";
	}

	public static String getCommentAudioFileUrl(String userId, String panoId, String commentTime) {
		// Parts follow pano, user, time order: pano 5, user 9, time 1400 gives
		// "audio/comment_5_9_1400.m4a".
		return HOST + "audio/comment_" + enc(panoId) + "_" + enc(userId) + "_" + enc(commentTime) + ".m4a";
	}

	public static String getPanoShowUrl(String panoId) {
		// A query URL, unlike the path-style media URLs above.
		return api("pano_show", "panoId", panoId);
	}

	/** A 360 pano image by its server path. */
	public static String userPanoUrl(String panoImg) {
		// The path is appended as given, without encoding, so it must already be URL-safe.
		return HOST + panoImg;
	}

	/** An audio file by its server path. */
	public static String get360PanoAudioUrl(String audioPath) {
		return HOST + audioPath;
	}

	/** A head thumbnail by its server path; "" for none. */
	public static String getCommentUserHeadThumbImage(String userThumbImage) {
		// Null or empty gives "" instead of the bare host, so image loaders get no URL that points
		// at the server root.
		return userThumbImage == null || userThumbImage.length() == 0 ? "" : HOST + userThumbImage;
	}

	public static String userThumbHeadImageUrl(String userThumbImage) {
		// Same result as getCommentUserHeadThumbImage.
		return getCommentUserHeadThumbImage(userThumbImage);
	}
}
