/*
 * Reads files bundled in the app's assets as a raw stream, as UTF-8 text, or as a decoded bitmap.
 * The two readers open through openAssetFile and close the stream themselves once reading is done.
 * An asset that cannot be opened gives null rather than an exception.
 */
package com.renralin.visiospace.ui.webcache;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public  class AssetsHelper {

    // 打开asset资源的文件
    public static InputStream openAssetFile(Context context,String asset_file_name){
        InputStream ret = null;
        AssetManager asset_manager = context.getAssets();
        try{
            ret = asset_manager.open(asset_file_name);
        }catch(IOException e){
        }
        return ret;
    }
    // 读取asset资源的文件，并返回字符串
    public static String readAssetFileString(Context context,String asset_file_name){
        String ret = null;

        InputStream input = openAssetFile(context,asset_file_name);
        if(input != null){
            ret = NetHelper.readInputStream(input,"UTF-8");
            // The stream is closed after the read whatever text came back, and a failed close is
            // ignored.
            try {
                input.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }
    // 读取asset资源中的图片
    public static Bitmap readAssetBitmap(Context context,String asset_file_name){
        Bitmap ret = null;
        InputStream input = openAssetFile(context,asset_file_name);
        if(input != null){
            ret = BitmapFactory.decodeStream(input);
            try {
                input.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    // 获取API本地字符串
    // 获取区域信息文件
    public static String default_api_areasort(Context context){
        return readAssetFileString(context,"api_areasort");
    }
}
