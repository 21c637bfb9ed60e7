/*
 * Keeps downloaded files in one directory, each named by FSUtil.genMapKey of its key, and serves
 * them as bytes, text or a File. A single instance, created by init, records key-to-path entries
 * in an access-ordered synchronized map and keeps a running byte total. Reads check the entries
 * first. Next they fall back to a file on disk younger than the given age. Only then do they
 * download through HttpUtil, register the file with put, and read again.
 */
package com.brarator.api;

import com.VelraNex.FullScene360.Util.FSUtil;
import com.ta.net.TAException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileCache2 {
	
    /**
     * The true flag gives access order, moving each looked-up key to the end; getCachedText and
     * readBytes also lock the map for whole lookup-and-refresh steps.
     */
    private final Map<String, String> entries= Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    /**
     * Absolute paths of the "cache_" files found at construction; forgetPath drops one when its
     * file is adopted as a fresh entry.
     */
    private final List<String> keys=new ArrayList<String>();
    
    private File dir=null;
    private String dirPath="";
    /**
     * Byte total; each += of a long length narrows the result to int.
     */
    private int totalSize=0;
 
    public FileCache2(String path) {
        dir=new File(path);
        totalSize=0;
        dirPath=dir.getAbsolutePath();
        
        entries.clear();
       
        
        // A subdirectory whose name starts with "cache_" is recorded in keys but adds no size.
        File[] files=dir.listFiles(cacheFilter);
        if(files!=null){
        	for(int i=0,len=files.length; i<len; i++){
        		if(files[i].isFile()){
        			totalSize+=files[i].length();
        		}
        		keys.add(files[i].getAbsolutePath());
        	}
        }
        
    }
 
    private static FileCache2 instance=null;
    /**
     * Only the first call builds the instance, and later paths are ignored; getInstance returns
     * null until this runs.
     */
    public static FileCache2 init(String path) {
    	if(null==instance){
    		instance=new FileCache2(path);
    	}
    	
    	return instance;
    }
    
    public static FileCache2 getInstance(){
    	return instance;
    }
    
    /**
     * True when the file exists and its age is at most expires ms: a file modified 5000 ms ago is
     * valid with expires 86400000 and not valid with expires 1000.
     */
    public boolean isValid(String key, long expires){
    	String path=pathFor(key);
    	File targetFile=new File(path);
    	if(targetFile.exists()){
    		long last=targetFile.lastModified();
    		long cur=System.currentTimeMillis();
    		if((cur-last)<=expires){
    			return true;
    		}
    	}
    	return false;
    }
    
    public void forgetPath(String path){
    	if(null!=path){
    		for(int i=0,len=keys.size(); i<len; i++){
    			if(path.equals(keys.get(i))){
    				keys.remove(i);
    				break;
    			}
    		}
    	}
    }
    /** Deletes the cached file for the key and forgets the key. */
    public long evict(String key) {
    	String path=pathFor(key);
    	File file=new File(path);
    	long size=0;
    	
    	if(file.exists()){
        	size=file.length();
        	file.delete();
        }
    	entries.remove(key);
        // A missing file frees 0 bytes, but its entry is still removed.
        totalSize-=size;
        
        return size;
    }
    
    /**
     * Deletes every "cache_" file in the directory and returns the bytes removed; a file that
     * fails to delete is left out of the total.
     */
    public long clearAll(){
    	long total=0;
    	
    	File[] files=dir.listFiles(new FileFilter(){
    		@Override
			public boolean accept(File pathname) {
				String name=pathname.getName();
				return name.startsWith("cache_");
			}
    	});
    	
    	if(null!=files){
    		for(int i=0,len=files.length; i<len; i++){
    			long size=files[i].length();
    			if(files[i].delete()){
    				entries.remove(files[i].getAbsolutePath());
    				totalSize-=size;
    				total+=size;
    			}
    		}
    	}
    	
    	
    	
    	return total;
    }
 
    /** Records the path for the key and adds the file's size to the total. */
    public void put(String key, String path){
    	entries.put(key, path);
    	totalSize+=new File(path).length();
    }
 
    /** Returns the underlying path for key. Note a path may not necessarily exist. */
    public String pathFor(String key) {
        return (dirPath + "/" + FSUtil.genMapKey(key));
    }
 
    /**
     * Reads the cached bytes, downloading the file first when nothing usable is cached.
     */
    public byte[] loadBytes(String url, long expires) {
        // After a download, the second readBytes finds the entry that put just added, so the new
        // file is returned without an age check; it can still be null when the download failed.
        byte[] bytes=readBytes(url, expires);
        
        if(null==bytes){
        	try{
        		String path=pathFor(url);
	        	HttpUtil.downloadBinary(url, path);
	        	put(url, path);
        	}catch(IOException ex){
        		new File(pathFor(url)).delete();
        	} catch (TAException e) {
				
			}
        	bytes=readBytes(url, expires);
        }
        
        return bytes;
    }
    
    /**
     * Only existence is checked here: an existing file is returned whatever its age, and a failed
     * download returns null.
     */
    public File getFile(String url, long expires){
    	File file=null;
    	
    	String path=pathFor(url);
		file=new File(path);
		if(!file.exists()){
			try {
				HttpUtil.downloadBinary(url, path);
				put(url, path);
				file=new File(path);
			} catch (IOException e) {
				// A download broken off midway leaves a part that would pass for the file.
				file.delete();
				file=null;
			} catch (TAException e) {
				file=null;
			}
    	}
    	
    	return file;
    }
    
    /**
     * Returns the file's text content, or null.
     */
    public String loadText(String url, long expires){
    	String text=getCachedText(url, expires);
    	if(null==text){
    		String path=pathFor(url);
    		try {
				HttpUtil.downloadText(url, path);
				put(url, path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TAException e) {
				
			}
    		text=getCachedText(url, expires);
    	}
    	
    	return text;
    }
 
    public String getCachedText(String key, long ms){
    	synchronized(entries){
			String path=entries.get(key);
	        if (null==path) {
	            // A key with no entry but a fresh file on disk is adopted: its path leaves keys
	            // and is put into entries, which adds its size to totalSize.
	            if(isValid(key, ms)){
	            	path=pathFor(key);
	            	forgetPath(path);
	            	put(key, path);
	            }
	        }
	        
	        if(null!=path){
	        	try {
					return HttpUtil.readFileText(path);
				} catch (IOException e) {
					return null;
				}
	        }
    	}
    	
        return null;
    }
    
    /**
     * Returns the path of a fresh file after registering it, or null otherwise; with evict set, a
     * stale file is also deleted and its entry dropped.
     */
    private String refresh(String key, long ms, boolean evict){
    	String path=null;
    	
    	if(isValid(key, ms)){
    		path=pathFor(key);
    		forgetPath(path);
    		put(key, path);
    	}else{
    		path=null;
    		if(evict){
    			evict(key);
    		}
    	}
    	
    	return path;
    }
    
    public byte[] readBytes(String key, long ms){
    	byte[] data=null;
    	
    	// Holding the entries lock makes the lookup and refresh atomic against getCachedText.
    	synchronized(entries){
			String path=entries.get(key);
	        if (null == path) {
	            // Once a key has an entry, later reads skip the age check and reuse it until evict
	            // removes it.
	            path = refresh(key, ms, true);
	        }
	        if (null != path) {
	        	data=FSUtil.readFromFile(path);
	        }
    	}
    	
        return data;
    }
    
    /**
     * Checks only that the file exists, not its age or whether it has an entry.
     */
    public boolean isCached(String key){
    	final String path=pathFor(key);
    	return  FSUtil.IsFileExist(path);
    }

	private static final FilenameFilter cacheFilter=new FilenameFilter(){
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
	};
}
