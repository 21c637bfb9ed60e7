/*
 * Static helpers used across the app: timestamp and date strings, float array copy, clamping and
 * dead-zone filtering, intents that open an image or the 360 player, readable file sizes, and
 * recursive folder cleanup. No state is kept between calls. zeroFilter builds on zeroFloatJudge,
 * and the one-argument recursionDeleteFolder delegates to the two-argument form.
 */
package com.renralin.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brarator.vr.PhotoPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
	
	public static String getCurrentTimeString() {
		// The pattern gives a 15-character stamp whose text order matches time order, which suits
		// file names.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault());
		return dateFormat.format(new Date());
	}

	public static void copyArrayData( float[] origin, float[] target ) {
	    if( origin==null || target==null )
	        return ;
        // Only the overlapping prefix is copied, and any extra target elements keep their values.
        final int len = Math.min( origin.length , target.length );
        for( int i=0;i<len ;++i ) {
            target[i] = origin[i];
        }
    }
	/** 边界检测 */
	public static float boundaryCheck( final float value, final float min, final float max ) {
	    float result=value;
	    // The min test runs first, so a value below min returns min even if min is above max.
	    if( value<min ) {
	        result = min;
        }
	    else if( value>max ) {
	        result = max;
        }
	    return result;
    }
	public static float zeroFilter( final float value, final float negative_edge, final float positive_edge ) {
		// e.g. zeroFilter(0.05f, -0.1f, 0.1f) returns 0, and zeroFilter(0.2f, -0.1f, 0.1f) returns
		// 0.2.
		if( zeroFloatJudge( value, negative_edge, positive_edge) ) {
			return 0.0f;
		}
		else {
			return value;
		}
	}
	public static boolean zeroFloatJudge( final float value, final float negative_edge, final float positive_edge ){
		// Both edges are inclusive, and NaN fails both comparisons, so NaN also counts as zero.
		return  ( !(  value > positive_edge )
				&& !( value < negative_edge ) ) ;
	}
	/** 打开图片 */
	public static void showPicture(Activity activity, String filefullpath) {
		File f = new File(filefullpath);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		activity.startActivity(intent);
	}

	/** 打开全景图片 */
	public static void showPicture360(Activity activity, String filefullpath,
			float specify_angle,
			boolean show_back_core_activity, boolean justShow) {
		// Opens the 360 player on the local file, as PhotoMgr.play does for a cached pano. The
		// player takes no angle or back-screen option. Nothing opens while the file is missing.
		if (filefullpath == null || !new File(filefullpath).exists())
			return;
		Intent intent = new Intent(activity, PhotoPlayerActivity.class);
		// PhotoPlayerActivity reads these three extras: the root, the full file path and the type
		// flag "1".
		intent.putExtra("firPath", PhotoPlayerActivity.FS_ROOT);
		intent.putExtra("secPath", filefullpath);
		intent.putExtra("fstype", "1");
		activity.startActivity(intent);
	}

	/** 获取文件大小字符串,即byte、KB、MB、GB */
	public static String getFileLengthString(long length) {
		String info = "0";
		// Thresholds are powers of 1024; e.g. 1536 gives "1.5 KB". Float.toString can print many
		// decimals for sizes that do not divide evenly.
		if (length < 1024) {
			info = Long.toString(length) + " B";
		} else if (length < 1024 * 1024) {
			float le = (float) length / 1024;
			info = Float.toString(le) + " KB";
		} else if (length < 1024 * 1024 * 1024) {
			float le = (float) length / (1024 * 1024);
			info = Float.toString(le) + " MB";
		} else {
			// Lengths of 2^30 and above land here, and the divisor still fits in int.
			float le = (float) length / (1024 * 1024 * 1024);
			info = Float.toString(le) + " GB";
		}
		return info;
	}

	/** 传入的millionsecond单位为秒 */
	public static String transCYMillionsecond(String million_second ) {
		if( million_second==null )
			return null;
		String date_string=null;
		try{
			final String tag = "DetailActivity";
			Log.v(tag,"transCYMillionsecond,string:" + million_second );
			// The input counts seconds, so it is scaled to milliseconds; e.g. "60" becomes 60000.
			// The kk pattern prints hours 1-24.
			long _mill = Long.parseLong(million_second);
			_mill *= 1000;
			Log.v(tag,"transCYMillionsecond,long:" + _mill );
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(_mill);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm", Locale.getDefault() );
			date_string = sdf.format( c.getTime() );
			Log.v(tag,"transCYMillionsecond,date_string:" + date_string );
		}
		catch( NumberFormatException e ){
			
		}
		// Stays null when the text is not a number, because the parse error is swallowed.
		return date_string;
	}
	public static int recursionDeleteFolder( File file ){
		return recursionDeleteFolder(file, Long.MAX_VALUE);
	}
	/**
	 * numDays is compared directly with lastModified(), which is in milliseconds since the epoch,
	 * so it acts as a cutoff time; the one-argument form passes Long.MAX_VALUE, so every entry
	 * qualifies. Only the contents are deleted, never the folder passed in, and the count includes
	 * removed subfolders.
	 */
	public static int recursionDeleteFolder( File file, long numDays ){
		int deletedFiles = 0;  
        if (file == null)  
            return deletedFiles;  
        if (file.isDirectory()) {  
            try {
				// A null listing throws inside the try, and the count so far is returned.
				File children[] = file.listFiles();
				for (File f : children) {
					if (f.isDirectory()) {
						// The recursion empties a subfolder before that subfolder's own delete
						// attempt, since a directory delete fails while it has entries.
						deletedFiles += recursionDeleteFolder(f, numDays);
					}
					if (f.lastModified() < numDays) {
						if (f.delete()) {
							deletedFiles++;
						}
					}
				}
            }catch(Exception e){
            	
            }
        }  
      
        return deletedFiles;  
	}
	
}
