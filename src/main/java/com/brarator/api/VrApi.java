/*
 * Builds request URLs for a panorama service's photo, scene and video endpoints and turns its JSON
 * array responses into bean lists. List and search calls assemble a URL with HttpUtil.buildUrl and
 * fetch its text through the shared FileCache2, with an expiry chosen by network availability.
 * Each array element is then parsed into a PhotoBean, SceneBean or VideoBean. A null list means
 * the fetch or the parse failed, and the cache entry for that URL is then evicted. The thumbnail,
 * media and statistics methods only return URLs and fetch nothing.
 */
package com.brarator.api;

import com.brarator.vr.PhotoBean;
import com.brarator.vr.SceneBean;
import com.brarator.vr.VideoBean;
import com.ta.util.TALogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VrApi {
	private static final String tag = VrApi.class.getSimpleName();
	
	/**
	 * Returns the value of the first of panoid=, jqid= and vid= found in URL, up to the next "&"
	 * or the end. Keys are tried in that order, not by their position, and i keeps the index of
	 * the matching key for the substring below. Example: "x?op=a&vid=42&t=1" misses the first two
	 * keys, finds "vid=" and returns "42". With no key present, sIndex stays -1 and the result is
	 * null.
	 */
	public static String parseIdFromUrl(String URL){
		String ids[] = {"panoid=", "jqid=", "vid="};
		int sIndex = -1;
		int eIndex = -1;
		int i;
		for(i = 0; i < ids.length; i++){
			sIndex = URL.indexOf(ids[i]);
			if(-1 != sIndex)
				break;
		}
		if(-1 == sIndex){
			return null;
		}
		eIndex = URL.indexOf("&", sIndex);
		if(-1 == eIndex)
			eIndex = URL.length();
		return URL.substring(sIndex + ids[i].length(), eIndex);
	}
	
	/**
	 * optString returns an empty string for a missing key, never null, so every field is set.
	 */
	private static PhotoBean parsePhoto(JSONObject jo){
		if(null == jo)
			return null;
		
		PhotoBean pb = new PhotoBean();
		pb.publishPanoId = jo.optString("publishPanoId");
		pb.title = jo.optString("title");
		pb.description = jo.optString("description");
		pb.province = jo.optString("province");
		pb.rsize = jo.optString("rsize");
		pb.play_num = jo.optString("play_num");
		pb.publishTime = jo.optString("publishTime");
		return pb;
	}
	
	/**
	 * Null content, or text that is not a JSON array, gives null, while "[]" gives an empty list.
	 * An element that is not an object makes parsePhoto return null, so the list can hold null
	 * entries.
	 */
	private static List<PhotoBean> parsePhotoList(String content){
		if(null == content)
			return null;
		List<PhotoBean> lst = null;
		try {
			JSONArray ja = new JSONArray(content);
			lst = new ArrayList<PhotoBean>();
			int len = ja.length();
			for(int i = 0; i < len; i++)
				lst.add(parsePhoto(ja.optJSONObject(i)));
		} catch (JSONException je) {}
		return lst;
	}
	
	private static List<PhotoBean> loadPhotoList(String url){
		FileCache2 fc = FileCache2.getInstance();
		// With network access the expiry passed to loadText is 0; without it, the value comes from
		// CacheHelper.getCacheDuration for this URL.
		long expire = CacheHelper.hasNetwork() ? 0L : CacheHelper.getCacheDuration(url);
		String content = fc.loadText(url, expire);
		List<PhotoBean> lst = parsePhotoList(content);
		// Drops the cache entry when the text was absent or not a JSON array, so a failed response
		// is not kept under this URL.
		if(null == lst)
			fc.evict(url);
		return lst;
	}
	
	/**
	 * Maps the scene service's own keys (jqid, name, jingjieshao, zipsize) onto SceneBean; unlike
	 * photos, the title comes from "name".
	 */
	private static SceneBean parseScene(JSONObject jo){
		if(null == jo)
			return null;
		
		SceneBean sb = new SceneBean();
		sb.publishPanoId = jo.optString("jqid");
		sb.title = jo.optString("name");
		sb.playNm = jo.optString("play_num");
		sb.description = jo.optString("jingjieshao");
		sb.zipsize = jo.optString("zipsize");
		sb.publishTime = jo.optString("publishTime");
		return sb;
	}
	
	/**
	 * Same null and empty-array rules as parsePhotoList.
	 */
	private static List<SceneBean> parseSceneList(String content){
		if(null == content)
			return null;
		List<SceneBean> lst = null;
		try {
			JSONArray ja = new JSONArray(content);
			lst = new ArrayList<SceneBean>();
			int len = ja.length();
			for(int i = 0; i < len; i++)
				lst.add(parseScene(ja.optJSONObject(i)));
		} catch (JSONException je) {}
		return lst;
	}
	
	private static List<SceneBean> loadSceneList(String url){
		FileCache2 fc = FileCache2.getInstance();
		long expire = CacheHelper.hasNetwork() ? 0L : CacheHelper.getCacheDuration(url);
		String content = fc.loadText(url, expire);
		List<SceneBean> lst = parseSceneList(content);
		if(null == lst)
			fc.evict(url);
		return lst;
	}
	
	/**
	 * The video keys are vid, name, jieshao and videosize, and missing ones become empty strings.
	 */
	private static VideoBean parseVideo(JSONObject jo){
		if(null == jo)
			return null;
		
		VideoBean vb = new VideoBean();
		vb.publishPanoId = jo.optString("vid");
		vb.title = jo.optString("name");
		vb.playNm = jo.optString("play_num");
		vb.description = jo.optString("jieshao");
		vb.videosize = jo.optString("videosize");
		vb.publishTime = jo.optString("publishTime");
		return vb;
	}
	
	private static List<VideoBean> parseVideoList(String content){
		if(null == content)
			return null;
		List<VideoBean> lst = null;
		try {
			JSONArray ja = new JSONArray(content);
			lst = new ArrayList<VideoBean>();
			int len = ja.length();
			for(int i = 0; i < len; i++)
				lst.add(parseVideo(ja.optJSONObject(i)));
		} catch (JSONException je) {}
		return lst;
	}
	
	/**
	 * Works like loadPhotoList and also logs whether a network was found.
	 */
	private static List<VideoBean> loadVideoList(String url){
		FileCache2 fc = FileCache2.getInstance();
		boolean hasNetWork = CacheHelper.hasNetwork();
		TALogger.d(tag, "hasNetWork: " + hasNetWork);
		long expire = hasNetWork ? 0L : CacheHelper.getCacheDuration(url);
		String content = fc.loadText(url, expire);
		List<VideoBean> lst = parseVideoList(content);
		if(null == lst)
			fc.evict(url);
		return lst;
	}

	/**拉取全景图片
	 * @param sTime 刷新时间，为null时使用默认时间
	 * @param nc 拉取的数量
	 * @param type 拉取类型
	 * @return 数据为null时，表示拉取失败
	 */
	public static List<PhotoBean> listPhotos(String sTime, int nc, int type){
		// The base URL already holds "?op=", which the "&" added by buildUrl relies on.
		String url = "http://app.vrpano.example/api.php?op=vr_pic_index";
		String expireTime;
		// A null sTime falls back to CacheHelper.formatExpiredTime() for the time parameter.
		if(null == sTime)
			expireTime = CacheHelper.formatExpiredTime();
		else
			expireTime = sTime;
		// Parameters are appended in the order count, time, type; e.g. nc 20 and type 1 give
		// "...vr_pic_index&count=20&time=T&type=1", where T is expireTime.
		url = HttpUtil.buildUrl(url, "count", nc + "");
		url = HttpUtil.buildUrl(url, "time", expireTime);
		url = HttpUtil.buildUrl(url, "type", type + "");
		return loadPhotoList(url);
	}
	
	/**根据关键字搜索全景图片
	 * @param key 搜索关键字
	 * @return 数据为null时，表示拉取失败
	 */
	public static List<PhotoBean> searchPhotos(String key){
		String url = "http://app.vrpano.example/api.php?op=vr_pic_search";
		// Search results are cached, parsed and evicted on failure exactly like the index list.
		url = HttpUtil.buildUrl(url, "keyword", key);
		return loadPhotoList(url);
	}
	/**获取指定全景图片的缩略图
	 * @param panoId 全景ID
	 */
	public static String getPhotoThumbUrl(String panoId){
		String url = "http://app.vrpano.example/api.php?op=vr_pic_getthumb";
		url = HttpUtil.buildUrl(url, "panoid", panoId);
		return url;
	}
	/**获取指定全景图片的URL
	 * @param panoId 全景ID
	 */
	public static String getPanoUrl(String panoId){
		// Uses a different host and script, apiml.php, from the other endpoints.
		String url = "http://www.vrpano.example/apiml.php?op=getpano";
		url = HttpUtil.buildUrl(url, "panoid", panoId);
		return url;
	}
	
	/**获取vr图片对应的声音的URL
	 * @param panoId 全景ID
	 */
	public static String getPhotoSoundUrl(String panoId){
		String url = "http://app.vrpano.example/api.php?op=vr_pic_getsound";
		url = HttpUtil.buildUrl(url, "panoid", panoId);
		return url;
	}
	
	/**获取VR图片播放量的URL
	 * @param panoId 全景ID
	 */
	public static String getPhotoPlayCountUrl(String panoId){
		String url = "http://app.vrpano.example/api.php?op=vr_pic_playcount";
		url = HttpUtil.buildUrl(url, "panoid", panoId);
		return url;
	}
	
	/**拉取VR场景
	 * @param sTime 刷新时间，为null时使用默认时间
	 * @param nc 拉取的数量
	 * @param type 拉取类型
	 * @return 数据为null时，表示拉取失败
	 */
	public static List<SceneBean> listScenes(String sTime, int nc, int type){
		String url = "http://app.vrpano.example/api.php?op=vr_scene_list";
		String expireTime;
		if(null == sTime)
			expireTime = CacheHelper.formatExpiredTime();
		else
			expireTime = sTime;
		
		url = HttpUtil.buildUrl(url, "count", nc + "");
		url = HttpUtil.buildUrl(url, "time", expireTime);
		url = HttpUtil.buildUrl(url, "type", type + "");
		
		TALogger.d(tag, "doSceneListTime: " + url);
		return loadSceneList(url);
	}
	
	/**根据关键字搜索VR场景
	 * @param key 搜索关键字
	 * @return 数据为null时，表示拉取失败
	 */
	public static List<SceneBean> searchScenes(String key){
		String url = "http://app.vrpano.example/api.php?op=vr_scene_search";
		url = HttpUtil.buildUrl(url, "keyword", key);
		return loadSceneList(url);
	}
	
	/**
	 * Scene endpoints take the jqid key, and these three methods only build URLs.
	 */
	public static String getSceneThumbUrl(String jqid){
		String url = "http://app.vrpano.example/api.php?op=vr_scene_getthumb";
		url = HttpUtil.buildUrl(url, "jqid", jqid);
		return url;
	}
	
	public static String getSceneZipUrl(String jqid){
		String url = "http://app.vrpano.example/api.php?op=vr_scene_getzip";
		url = HttpUtil.buildUrl(url, "jqid", jqid);
		return url;
	}
	
	public static String getSceneDownStatUrl(String jqid){
		String url = "http://app.vrpano.example/api.php?op=vr_scene_downtongji";
		url = HttpUtil.buildUrl(url, "jqid", jqid);
		return url;
	}
	
	/**获取指定VR视频的缩略图URL
	 * @param vid 视频ID
	 */
	public static String getVideoThumbUrl(String vid){
		String url = "http://app.vrpano.example/api.php?op=vr_video_getthumb";
		url = HttpUtil.buildUrl(url, "vid", vid);
		return url;
	}
	
	/**
	 * Same flow as listPhotos but for videos: a null sTime uses the default time, and a null
	 * result means failure.
	 */
	public static List<VideoBean> listVideos(String sTime, int nc, int type){
		String url = "http://app.vrpano.example/api.php?op=vr_video_list";
		String expireTime;
		if(null == sTime)
			expireTime = CacheHelper.formatExpiredTime();
		else
			expireTime = sTime;
		url = HttpUtil.buildUrl(url, "count", nc + "");
		url = HttpUtil.buildUrl(url, "time", expireTime);
		url = HttpUtil.buildUrl(url, "type", type + "");
		TALogger.d(tag, "doVideoListTime: " + url);
		return loadVideoList(url);
	}
	
	/**拉取视频下载URL
	 * @param vid 视频ID
	 * @param definition 清晰度
	 * @return 视频下载的URL
	 */
	public static String getVideoUrl(String vid, String definition){
		// definition is sent as the vtype parameter.
		String url = "http://app.vrpano.example/api.php?op=vr_video_getvideo";
		url = HttpUtil.buildUrl(url, "vid", vid);
		url = HttpUtil.buildUrl(url, "vtype", definition);
		return url;
	}
	
	/**返回视频下载完成的统计
	 * @param vid 视频ID
	 */
	public static String getVideoDownStatUrl(String vid){
		String url = "http://app.vrpano.example/api.php?op=vr_video_downtongji";
		url = HttpUtil.buildUrl(url, "vid", vid);
		return url;
	}
	
	
	/**根据关键字搜索VR视频
	 * @param key 搜索关键字
	 * @return 数据为null时，表示拉取失败
	 */
	public static List<VideoBean> searchVideos(String key){
		String url = "http://app.vrpano.example/api.php?op=vr_video_search";
		url = HttpUtil.buildUrl(url, "keyword", key);
		return loadVideoList(url);
	}
}
