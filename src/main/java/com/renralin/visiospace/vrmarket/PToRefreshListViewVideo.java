/*
 * Binds a pull-to-refresh list to video downloads from VideoMgr, with rows held in a
 * PTVideoNewestListAdapter. Pull-down stamps the loading label and calls downList_Refresh, and
 * pull-up does the same before downList_LoadMore. EnterFront loads a first page only for an empty
 * adapter, SearchToList swaps in keyword results, and refresh redraws current rows without a
 * download. Every path writes to the shared mListAdapter and ends the pull indicator, though the
 * initial and search loads do so only for a non-null result.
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
import com.brarator.vr.VideoBean;
import com.brarator.vr.VideoMgr;
import com.brarator.vr.VideoMgr.DownListCallBack;

import java.util.List;

public class PToRefreshListViewVideo 
{
 //PullToRefresh
	private Context mContext;
 private PullToRefreshListView mPullRefreshListView;
 public PTVideoNewestListAdapter mListAdapter;

 /**
  * Names both the SharedPreferences file and the key stored in it, whose value is the time string
  * sent with the first video page.
  */
 private static final String KeyTime = "VideoInitData";

 	public PToRefreshListViewVideo(Context Cxt,  View ptView, REFRESHMODE refreshMode)
 	{
 		mContext = Cxt;
 	
 		mPullRefreshListView = (PullToRefreshListView)ptView;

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
         		 // Setting the label here records the moment of the pull, before downList_Refresh
         		 // is called.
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
 		// getRefreshableView hands the adapter the inner ListView it draws into; the wrapper
 		// itself receives the adapter through setAdapter.
 		mListAdapter = new PTVideoNewestListAdapter(mContext, mPullRefreshListView.getRefreshableView());
 		mPullRefreshListView.setAdapter(mListAdapter);
 	}
 	
 	public void EnterFront()
 	{
		// A tab that already holds rows is left as it is; only a count below 1 starts the initial
		// download.
		if(mListAdapter.getCount() < 1)
			downList_InitData(Mgr.DownListType.Newest.value());
 	}
 	
 	public void ExitBack()
 	{
 	}

 	private void downList_InitData(int downType)
 	{
 		final int nCount = 10;
 		String strTime = MgrImpl.getCurTime();
 		
 		// Stored under "VideoInitData", apart from the photo and scene lists, so each list keeps
 		// its own last online time.
 		SharedPreferences sharedPreferences = mContext.getSharedPreferences(KeyTime, Context.MODE_PRIVATE);
 		// Use the stored time only when offline; otherwise store the current one
 		if( ! sharedPreferences.contains(KeyTime) || TANetWorkUtil.isNetworkConnected(mContext) )
 		{
 			// Example: with the network up, each visit overwrites the stored value with the
 			// current time; offline with a value saved earlier, that earlier time is read back and
 			// sent.
 			SharedPreferences.Editor editor = sharedPreferences.edit(); 
 			editor.putString(KeyTime, strTime); 
 			editor.commit();	
 		}
 		else
 		{
 			strTime = sharedPreferences.getString(KeyTime, strTime);
 		}

 		VideoMgr.downList(downType, Mgr.DownOpType.InitData.value(), nCount, strTime, 
 								new DownListCallBack()
 		{
 			 public void onResult(List<VideoBean> result) 
 			 {
 				 if(result != null)
 				 {
 					// setList replaces the adapter's rows with this first page; a return of -1
 					// skips notifyDataSetChanged.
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
 		// Pull-down anchors on the list's begin time and passes true to insertList; pull-up
 		// anchors on the end time and passes false, so new pages join the rows already shown.
 		String strTime = mListAdapter.getListBeginTime();
 		VideoMgr.downList(downType, Mgr.DownOpType.Refresh.value(), nCount, strTime, new DownListCallBack() {
			 public void onResult(List<VideoBean> result) {
				 if(result!=null){
					int nPos = mListAdapter.insertList(result, true);
					if(-1 != nPos)
						mListAdapter.notifyDataSetChanged();
				}
				// onRefreshComplete runs outside the null check, so a null result still lets go of
				// the pull indicator.
				mPullRefreshListView.onRefreshComplete();
			 }		
		});
 	}
 	
 	private void downList_LoadMore(int downType)
 	{
 		final int nCount = 10;
 		String strTime = mListAdapter.getListEndTime();
 		VideoMgr.downList(downType, Mgr.DownOpType.LoadMore.value(), nCount, strTime, new DownListCallBack() {
			 public void onResult(List<VideoBean> result) {
				 if(result!=null){
					int nPos = mListAdapter.insertList(result, false);
					if(-1 != nPos)
						mListAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			 }		
		});
 	}
 	
 	public void SearchToList(String keyWord)
 	{
 		// Searches send the keyword where other loads send a time, with a count of 0 and the
 		// InitData operation, and the results replace the list through setList.
 		VideoMgr.downList(Mgr.DownListType.Search.value(), 
					Mgr.DownOpType.InitData.value(), 0, keyWord, new DownListCallBack() {
			 public void onResult(List<VideoBean> result){
				if(result != null){
					int nPos = mListAdapter.setList(result);
					if(-1 != nPos)
						mListAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			 }		
		});
 	}
 	
 	/**
 	 * Redraws from data already in the adapter and ends any pull in progress without contacting
 	 * VideoMgr; VREyeMarket.refresh calls it when the video tab is current.
 	 */
 	public void refresh(){
 		mListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
 	}
 	
 	//Menu
     final static int MENU_MANUAL_REFRESH = 0;
     final static int MENU_DISABLE_SCROLL = 1;
     final static int MENU_SET_MODE = 2;
     final static int MENU_DEMO = 3;
}
