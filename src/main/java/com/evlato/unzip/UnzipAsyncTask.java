/*
 * Unpacks a zip archive into MyConstants.RES on a background thread while a dialog shows progress,
 * deletes the archive, then reads view_config.json from the unpacked folder named by pathName and
 * opens one of three map screens chosen by the map_into value. onPreExecute builds the dialog and
 * a callback that ZipTool calls from the worker thread; that callback stores the total in a field
 * and publishes the count, so onProgressUpdate on the main thread can size the bar and compute a
 * percentage. doInBackground writes jsonInfo and onPostExecute reads it, an order AsyncTask keeps.
 * goDownloadConfig makes the same screen choice after fetching the config over HTTP and passing it
 * with the IMEI to ConfigFileManager.
 */
package com.evlato.unzip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zaltaria.track.activity.GaoDeActivity;
import com.zaltaria.track.activity.SpotActivity;
import com.zaltaria.track.activity.TestActivity;
import com.zaltaria.utils.ConfigFileManager;
import com.zaltaria.utils.DialogUtil;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.MapBean;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 该类继承了AsyncTask，解压zip文件并通过UnzipCallBack回调更新解压进度
 */
public class UnzipAsyncTask extends AsyncTask< URL, Integer, String> {
	//Progress的最大值
	private int total = 0;
	private Context mContext;
	//解压后得到的文件路径
	private String targetFileDir;
	//zip文件路径
	private String mZipFilePath;
	private UnzipCallBack callBack;
	//文件名称
	private String mPathName;
	/**
	 * Set on the worker thread and read in onPostExecute; null when the config could not be read.
	 */
	private String jsonInfo;
	private String mTourID;
	//设备IMEI
	private String IMEI=null;
	public UnzipAsyncTask(Context context,String IMEIS,String zipFilePath,String pathName,String tourID)
	{
		//1.初始化成员变量
		mContext=context;
		// Both helpers are shared singletons, so their context is set here before onPreExecute
		// builds the dialog through DialogUtil.
		DialogUtil.getInstance().setContext(mContext);
		ReadJsonUtil.getInstance().setContext(mContext);
		//2.传入文件名称
		mPathName = pathName;
		//3.得到地图ID
		mTourID = tourID;
		//4.IMEI
		IMEI=IMEIS;
		//5.传入zip地址
		mZipFilePath=zipFilePath;
		//6.传入目标地址
		targetFileDir=MyConstants.RES;
	}
	//在doInBackground方法之前调用
	@Override
	protected void onPreExecute() 
	{
		//1.生成解压对话框
		DialogUtil.getInstance().createUnzipDialog();
		//2.实例化回调接口
		callBack=new UnzipCallBack() 
		{
			@Override
			public void run(int total, int count) 
			{
				// The total is stored before publishing so onProgressUpdate can use it as both the
				// bar maximum and the percentage divisor.
				UnzipAsyncTask.this.total = total;
				publishProgress(count);
			}
		};
	}
	//子线程
	@Override
	protected String doInBackground(URL... params) 
	{
		//1.解压zip
		ZipTool.unzip(mZipFilePath, targetFileDir, callBack);
		String result = "Finished AsyncTask";
		//2.删除zip
		File mFile=new File(mZipFilePath);
		// The archive is deleted once unzip returns, and only if it is still on disk.
		if(mFile.exists())
		{
			mFile.delete();
		}
		try {
			//3.读出view_config.json
			jsonInfo = ReadJsonUtil.getInstance().readFile(MyConstants.RES+mPathName+"/view_config.json");
		} catch (IOException e) 
		{
			// On a read failure jsonInfo stays null, and onPostExecute opens no screen.
			e.printStackTrace();
		}
		// onPostExecute ignores this string and branches only on jsonInfo.
		return result;
	} 
	//下载配置文件
	private void goDownloadConfig(String downloadurl)
	{
		//1.初始化Finalhttp框架
		FinalHttp fh = new FinalHttp();
		//2.下载配置文件view_config.json获取地图Item
		fh.download(downloadurl, MyConstants.RES+mPathName+"/view_config.json", true, new AjaxCallBack<File>()
		{
			@Override
			public void onLoading(long count, long current) 
			{
				//1.调用父类方法
				super.onLoading(count, current);
			}
			@Override
			public void onSuccess(File t) 
			{
				// The downloaded config goes to ConfigFileManager with the IMEI before it is read
				// back from the same path and parsed.
				try 
				{		
					//1.传入下载view_config.json文件存入的文件路径及IMEI
					ConfigFileManager.getInstance().enFile(t.getAbsolutePath(),IMEI);
					//2.读出文件为String
					String jsonInfo=ReadJsonUtil.getInstance().readFile(MyConstants.RES+mPathName+"/view_config.json");
					//3.解析，读取数据
					MapBean mMapBean=ReadJsonUtil.getInstance().ParseMap(jsonInfo);
					//4.根据地图渲染类型加载对应类型地图
					if (mMapBean.getMap_into().equals("1")) 
					{
						Intent mIntent=new Intent(mContext,SpotActivity.class);
						mIntent.putExtra("pathName", mPathName);
						mIntent.putExtra("passMedia", "passMedia");
						mContext.startActivity(mIntent);
					}
					//WebView加载地图
					else if (mMapBean.getMap_into().equals("2")) 
					{
						Intent mIntent=new Intent(mContext,TestActivity.class);
						mIntent.putExtra("pathName", mPathName);
						mIntent.putExtra("provinceId", mTourID);
						mContext.startActivity(mIntent);
					}
					//高德加载地图
					else if (mMapBean.getMap_into().equals("3")) 
					{
						Intent mIntent=new Intent(mContext,GaoDeActivity.class);
						mIntent.putExtra("pathName", mPathName);
						mIntent.putExtra("passMedia", "passMedia");
						mContext.startActivity(mIntent);
					}
					//5.关闭Dialog
					DialogUtil.getInstance().dialogDissmiss();
				}	
				catch (Exception e)
				{
					// Any parse, read or launch error is only logged, and the dialog then stays
					// open.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				//1.调用父类方法
				super.onFailure(t, strMsg);
			}
		});
	}
	//在主线程中调用onProgressUpdate方法更新进度条
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		//1.传入进度值
		//2.条形对话框  进度显示
		DialogUtil.getInstance().unProgressBar.setMax(total);
		DialogUtil.getInstance().unProgressBar.setProgress(values[0]);
		// Integer percentage; for example, total 200 and count 50 give 50*100/200 = 25, shown as
		// "25%".
		int i=values[0]*100/total;
		DialogUtil.getInstance().tvProgress.setText(i+"%");
	}
	//在doInBackground方法之后调用，解压完成后加载地图
	@Override
	protected void onPostExecute(String result) 
	{
		//1.关闭Dialog
		DialogUtil.getInstance().dialogDissmiss();
		// The dialog is closed first, so a failed config read still removes it even though no map
		// screen opens.
		if (jsonInfo == null)
		{
			return;
		}
		//2.解析，读取数据
		MapBean mMapBean=ReadJsonUtil.getInstance().ParseMap(jsonInfo);
		//3.根据地图渲染类型加载对应类型地图
		if (mMapBean.getMap_into().equals("1")) 
		{	
			Intent mIntent=new Intent(mContext,SpotActivity.class);
			mIntent.putExtra("pathName", mPathName);
			mIntent.putExtra("passMedia", "passMedia");
			mContext.startActivity(mIntent);
		}
		//WebView加载地图
		else if (mMapBean.getMap_into().equals("2")) 
		{
			Intent mIntent=new Intent(mContext,TestActivity.class);
			mIntent.putExtra("pathName", mPathName);
			mIntent.putExtra("provinceId", mTourID);
			mContext.startActivity(mIntent);
		}
		//高德加载地图
		else if (mMapBean.getMap_into().equals("3")) 
		{
			Intent mIntent=new Intent(mContext,GaoDeActivity.class);
			mIntent.putExtra("pathName", mPathName);
			mIntent.putExtra("passMedia", "passMedia");
			mContext.startActivity(mIntent);
		}	
	}
}
