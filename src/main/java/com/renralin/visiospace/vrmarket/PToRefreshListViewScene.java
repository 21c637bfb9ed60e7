/*
 * Feeds scene downloads from SceneMgr into a pull-to-refresh list through a
 * PTSceneNewestListAdapter. The constructor sets the pull mode and installs a listener. Its
 * pull-down and pull-up paths stamp the current date and time on the loading label, then call
 * downList_Refresh or downList_LoadMore. EnterFront fetches the first page only while the list is
 * empty, and SearchToList replaces the rows with keyword results. All four loaders write to the
 * shared mListAdapter and end the pull indicator with onRefreshComplete, though the initial and
 * search loads do so only for a non-null result.
 */
package com.renralin.visiospace.vrmarket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.visiospace.vrmarket.VREyeMarket.REFRESHMODE;
import com.brarator.vr.Mgr;
import com.qy.download.MgrImpl;
import com.ta.net.TANetWorkUtil;
import com.brarator.vr.SceneBean;
import com.brarator.vr.SceneMgr;
import com.brarator.vr.SceneMgr.DownListCallBack;

import java.util.List;

public class PToRefreshListViewScene 
{
 //PullToRefresh
 private Context mContext;
 private PullToRefreshListView mPullRefreshListView;
 public PTSceneNewestListAdapter mListAdapter;

 /**
  * Serves as both the SharedPreferences file name and the key inside it, holding the time string
  * last used for the first page of scenes.
  */
 private static final String KeyTime = "SceneInitData";

 	public PToRefreshListViewScene(Context Cxt,  View ptView, REFRESHMODE refreshMode)
 	{
 		mContext = Cxt;
 	
 		mPullRefreshListView = (PullToRefreshListView)ptView;

 		// RM_MANUAL selects MANUAL_REFRESH_ONLY; every other value, RM_BOTH included, keeps BOTH
 		// so the list can be pulled from either end.
 		Mode md = Mode.BOTH;
 		if(refreshMode == REFRESHMODE.RM_MANUAL)
 			md = Mode.MANUAL_REFRESH_ONLY;
 		
         mPullRefreshListView.setMode(md);
         
         // Set a listener to be invoked when the list should be refreshed.
         mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
             @Override
             public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                 // Update the LastUpdatedLabel
                 String label = DateUtils.formatDateTime(mContext,
                		 System.currentTimeMillis(),
                		 DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                         | DateUtils.FORMAT_ABBREV_ALL);
         		 // The label is set before the request starts, so it shows when the pull began,
         		 // not when data arrived.
         		 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

         		 downList_Refresh(Mgr.DownListType.Newest.value());
             }

             @Override
             public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                 // Update the LastUpdatedLabel
                 String label = DateUtils.formatDateTime(mContext,
                		 System.currentTimeMillis(),
                		 DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                         | DateUtils.FORMAT_ABBREV_ALL);
         		 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
         		
         		 downList_LoadMore(Mgr.DownListType.Newest.value());
         	}
         });
 		mListAdapter = new PTSceneNewestListAdapter(mContext, mPullRefreshListView.getRefreshableView());
 		mPullRefreshListView.setAdapter(mListAdapter);
 	}
 	
 	public void EnterFront()
 	{
		// Only an empty adapter triggers the first download, so returning to the tab keeps rows
		// already loaded instead of reloading them.
		if(mListAdapter.getCount() < 1)
			downList_InitData(Mgr.DownListType.Newest.value());
 	}
 	
 	public void ExitBack()
 	{
 	}

 	public void SearchToList(String keyWord)
 	{
 		// Search reuses the InitData operation with a count of 0 and passes the keyword where the
 		// other loaders pass a time string; setList then replaces the shown rows.
 		SceneMgr.downList(Mgr.DownListType.Search.value(), Mgr.DownOpType.InitData.value(), 0, keyWord, new DownListCallBack() {
 			public void onResult(List<SceneBean> result) {
 				if(result!=null){
					int nPos = mListAdapter.setList(result);
					// notifyDataSetChanged runs only when setList returns a value other than -1.
					if(-1 != nPos)
						mListAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();  
				}
			}
		});
    	
 	}
 	
 	private void downList_InitData(int downType)
 	{
 		final int nCount = 10;
 		String strTime = MgrImpl.getCurTime();
 		
 		// For example, on a first launch without network the key is missing, so the current time
 		// is still stored; on a later offline launch the key exists and the connection check
 		// fails, so the stored first-launch time is sent instead.
 		SharedPreferences sharedPreferences = mContext.getSharedPreferences(KeyTime, Context.MODE_PRIVATE);
 		// Use the stored time only when offline; otherwise store the current one
 		if( ! sharedPreferences.contains(KeyTime) || TANetWorkUtil.isNetworkConnected(mContext) )
 		{
 			SharedPreferences.Editor editor = sharedPreferences.edit(); 
 			editor.putString(KeyTime, strTime); 
 			// commit writes synchronously, so the saved time is on disk before the request goes
 			// out.
 			editor.commit();	
 		}
 		else
 		{
 			strTime = sharedPreferences.getString(KeyTime, strTime);
 		}

 		SceneMgr.downList(downType, Mgr.DownOpType.InitData.value(), nCount, strTime, 
 								new DownListCallBack()
 		{
 			 public void onResult(List<SceneBean> result) 
 			 {
 				 if(result != null)
 				 {
 					int nPos = mListAdapter.setList(result);
 					if(-1 != nPos)
 						mListAdapter.notifyDataSetChanged();
 					mPullRefreshListView.onRefreshComplete();
 				 }
 			 }		
 		});
 	}
 	
 	private void downList_Refresh(int downType)
 	{
 		final int nCount = 10;
 		// Pull-down asks for items relative to the list's begin time and passes true to
 		// insertList; pull-up uses the end time and passes false, so each page continues
 		// from the rows already shown.
 		String strTime = mListAdapter.getListBeginTime();
		SceneMgr.downList(downType, Mgr.DownOpType.Refresh.value(), nCount, strTime, new DownListCallBack() {
			 public void onResult(List<SceneBean> result) {
				 if(result!=null){
					int nPos = mListAdapter.insertList(result, true);
					if(-1 != nPos)
						mListAdapter.notifyDataSetChanged();
				}
				// Unlike the initial and search loads, onRefreshComplete sits outside the null
				// check, so the pull indicator is released even when no result arrives.
				mPullRefreshListView.onRefreshComplete();
			 }		
		});
 	}
 	
 	private void downList_LoadMore(int downType)
 	{
 		final int nCount = 10;
 		String strTime = mListAdapter.getListEndTime();
		SceneMgr.downList(downType, Mgr.DownOpType.LoadMore.value(), nCount, strTime, new DownListCallBack() {
			 public void onResult(List<SceneBean> result) {
				 if(result!=null){
					int nPos = mListAdapter.insertList(result, false);
					if(-1 != nPos)
						mListAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			 }		
		});
 	}
 	
 	//Menu
     final static int MENU_MANUAL_REFRESH = 0;
     final static int MENU_DISABLE_SCROLL = 1;
     final static int MENU_SET_MODE = 2;
     final static int MENU_DEMO = 3;

}
