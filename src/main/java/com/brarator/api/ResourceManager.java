/*
 * Puts a file cache and a download worker that share one cache directory behind one object.
 * Lookups and eviction go to FileCache2, while downloads and callback bookkeeping go to
 * DownloadThread. startDownload checks the cache first, so a cached URL is never fetched again.
 */
package com.brarator.api;

import com.brarator.vr.Mgr;

public class ResourceManager {
	private FileCache2 cache = null;
	private DownloadThread downloader = null;
	
	public ResourceManager(String cachePath) {
		this.cache = new FileCache2(cachePath);
		this.downloader = new DownloadThread(cachePath, null);
	}
	
	/**判断指定的资源是否已在cache中
	 * @param url 资源的唯一URl
	 * @return true：资源已经存在cahce中
	 */
	public boolean isCached(String url){
		return cache.isCached(url);
	}
	
	/**下载指定的资源，资源已在cache中时不进行下载
	 * @param url 资源的URL
	 * @param c 下载的回调
	 */
	public void startDownload(String url, Mgr.DownResCallBack c){
		// On a cache hit this returns without invoking c, so callers must check isCached
		// themselves to learn of it.
		if(cache.isCached(url)){
			return;
		} else{
			downloader.download(url, c);
		}
	}
	
	public String getCachedPath(String url){
		// Null when the URL is not cached.
		return cache.isCached(url) ? cache.pathFor(url) : null;
	}
	
	public long deleteFile(String url){
		return cache.evict(url);
	}
	
	/**判断指定的URL是否正在下载
	 * @param url
	 * @return true:正在下载
	 */
	public boolean isDownloading(String url){
		return downloader.isDownloading(url);
	}
	
	/**下载指定的url，若该url已经在下载列表中，则添加该cb到该url的cb队列中
	 * @param url 下载的url
	 * @param cb 下载完成后的回调
	 */
	public boolean addCallback(String url, Mgr.DownResCallBack cb){
		return downloader.addCallback(url, cb);
	}
	
	/**从指定url的下载中移除该cb
	 * @param url 
	 * @param cb
	 */
	public boolean removeCallback(String url, Mgr.DownResCallBack cb){
		return downloader.removeCallback(url, cb);
	}
}
