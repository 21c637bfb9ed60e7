/*
 * Sends e, v and i messages to Android's log and, depending on the tag, also appends them to a
 * file in external storage. An optional ILog filter decides both per tag; with no filter set,
 * messages are printed but never saved.
 */
package com.Zenvora.Component;

import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;

public class Log{

	private static ILog log = null;
	
	private static final String saveFileName = Environment.getExternalStorageDirectory() + "/trace_method.txt";

	public static void e(String tag, String msg){
		if(saveFilter(tag))
			saveLineMsg(msg);
		if(showFilter(tag))
			android.util.Log.e(tag, msg);
	}
	public static void v(String tag, String msg){
		if(saveFilter(tag))
			saveLineMsg(msg);
		if(showFilter(tag))
			android.util.Log.v(tag, msg);
	}
	public static void i(String tag, String msg){
		if(saveFilter(tag))
			saveLineMsg(msg);
		if(showFilter(tag))
			android.util.Log.i(tag, msg);
	}
	public static void temp(String msg){
		android.util.Log.i("temp", msg);
	}
	
	private static boolean showFilter(String tag){
		return log != null ? log.showFilter(tag) : true;
	}
	
	private static boolean saveFilter(String tag){
		return log != null ? log.saveFilter(tag): false;
	}
	public static final String trace_tag = "method_trace";
	
	/**
	 * Reopens the file in append mode on every call and adds no newline. An IOException is printed
	 * and otherwise ignored.
	 */
	private static void saveLineMsg(String msg){
		try {
			FileWriter fw = new FileWriter(saveFileName, true);
			fw.append(msg);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	

public interface ILog{
	
	boolean showFilter(String tag);
	
	boolean saveFilter(String tag);
}



}
