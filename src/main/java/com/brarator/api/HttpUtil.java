/*
 * Downloads a URL's body to a local file, as UTF-8 text or as raw bytes, and reads a local file
 * back as UTF-8 text. Both download methods first pass the URL through buildUrl to append an "ak"
 * query parameter taken from CacheHelper.getExpireInfo(). They then open an HttpURLConnection with
 * a 5-second connect timeout and copy the stream to the file in chunks of 8192 chars or bytes.
 */
package com.brarator.api;

import com.ta.net.TAException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class HttpUtil {
	/**
	 * Always joins with "&", so origUrl must already hold a query string; name and value are
	 * URL-encoded, e.g. ("x?op=a", "key", "a b") gives "x?op=a&key=a+b".
	 */
	public static String buildUrl(String origUrl, String name, String val){
		return origUrl + "&" + URLEncoder.encode(name) + "=" + URLEncoder.encode(val);
	}
	/**下载文本类型的数据
	 * @param remoteURL 远程下载URL
	 * @param localPath 本地保存路径
	 */
	public static void downloadText(String remoteURL, String localPath) throws IOException, TAException{
		if(null == remoteURL || null == localPath){
			throw new TAException("url path or local path is null");
		}
		String realURL = buildUrl(remoteURL, "ak", CacheHelper.getExpireInfo());
		HttpURLConnection conn = (HttpURLConnection)new URL(realURL).openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.connect();
		
		InputStream is = conn.getInputStream();
		// decode through a reader so multi-byte characters split across reads stay intact
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		File f = new File(localPath);
		// Any existing file at localPath is overwritten, not appended to.
		FileWriter fw = new FileWriter(f);
		char[] buf = new char[8192];
		
		while(true){
			// read returns -1 at end of stream, which ends the loop.
			int len = reader.read(buf);
			if(len > 0){
				fw.write(buf, 0, len);
			}else{
				break;
			}
		}
		fw.flush();
		fw.close();
		conn.getResponseCode();
		if(conn != null)
			conn.disconnect();
	}
	
	public static void downloadBinary(String remoteURL, String localPath) throws IOException ,TAException{
		if(null == remoteURL || null == localPath){
			throw new TAException("url path or local path is null");
		}
		String realURL = buildUrl(remoteURL, "ak", CacheHelper.getExpireInfo());
		HttpURLConnection conn = (HttpURLConnection)new URL(realURL).openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(5000);
		conn.connect();
		
		InputStream is = conn.getInputStream();
		File f = new File(localPath);
		// Bytes are copied unchanged with no charset decoding, so any content type is stored as
		// received.
		FileOutputStream fw = new FileOutputStream(f);
		byte[] buf = new byte[8192];
		while(true){
			int len = is.read(buf);
			if(len > 0){
				fw.write(buf, 0, len);
			}else{
				break;
			}
		}
		fw.flush();
		fw.close();
		conn.getResponseCode();
		if(conn != null)
			conn.disconnect();
	}
	
	public static String readFileText(String path) throws IOException{
		FileInputStream fis = new FileInputStream(new File(path));
		try {
			FileChannel fc = fis.getChannel();
			// Maps the whole file read-only and decodes it in one pass before the finally block
			// closes the stream; FileChannel.map rejects files larger than Integer.MAX_VALUE
			// bytes.
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0L, fc.size());
			return Charset.forName("UTF-8").decode(bb).toString();
		} finally {
			fis.close();
		}
	}
}
