/*
 * Connects a pull-to-refresh list to a photo list adapter and to paged downloads from PhotoMgr.
 * Pulling down asks for items newer than the first item's time and puts them at the front. Pulling
 * up asks for items older than the last item's time and appends them. EnterFront loads a first
 * page only when the adapter is empty, and a search replaces the whole list. Each result is handed
 * to the adapter, the list is notified unless the adapter returns -1, and the refresh indicator is
 * stopped.
 */
package com.renralin.visiospace.vrmarket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarator.vr.Mgr;
import com.qy.download.MgrImpl;
import com.ta.net.TANetWorkUtil;
import com.brarator.vr.PhotoBean;
import com.brarator.vr.PhotoMgr;

import java.util.List;

public class PToRefreshListViewPhoto 
{
    private static final String KeyTime = "PhotoInitData";
    static final int MENU_MANUAL_REFRESH = 0;
    static final int MENU_DISABLE_SCROLL = 1;
    static final int MENU_SET_MODE = 2;
    static final int MENU_DEMO = 3;
	private Context mContext;
	public PTPhotoNewestListAdapter mListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * RM_MANUAL limits the list to manual refresh. Any other mode allows pulling from both ends.
	 */
	public PToRefreshListViewPhoto(Context Cxt, View ptView,VREyeMarket.REFRESHMODE refreshMode)
	{
		mContext = Cxt;
		mPullRefreshListView = (PullToRefreshListView)ptView;
		PullToRefreshBase.Mode md = PullToRefreshBase.Mode.BOTH;
		if(refreshMode == VREyeMarket.REFRESHMODE.RM_MANUAL)
		{
			md = PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY;
		}
		mPullRefreshListView.setMode(md);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
            {
                // Do work to refresh the list here.
            	String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                downList_Refresh(Mgr.DownListType.Newest.value());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
            { 
            	String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);                     
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				downList_LoadMore(Mgr.DownListType.Newest.value());
            }
 
        });
		mListAdapter = new PTPhotoNewestListAdapter(mContext,mPullRefreshListView.getRefreshableView());
		mPullRefreshListView.setAdapter(mListAdapter);
	}
	
	/**
	 * Loads the first page only when the list is empty, so returning to the screen keeps the items
	 * already loaded.
	 */
	public void EnterFront()
	{
		if(mListAdapter.getCount() < 1)
		{
			//INIT
			downList_InitData(Mgr.DownListType.Newest.value());
		}
	}

	public void ExitBack()
	{
	}
	
	//列表刷新
	private void downList_InitData(int downType)
	{
		// When offline, a saved start time is used if one exists, so the first page matches what
		// was loaded before. Otherwise the current time is saved for the next offline start.
		String strTime = MgrImpl.getCurTime();
		int nCount = 10;
		//如果无网络，取保存的时间
        SharedPreferences preferences = mContext.getSharedPreferences(KeyTime, Context.MODE_PRIVATE);
        if(preferences.contains(KeyTime) && TANetWorkUtil.isNetworkConnected(mContext) == false)
        {
        	strTime = preferences.getString(KeyTime, strTime);
        }
        else
        {
        	SharedPreferences.Editor editor = preferences.edit();
        	editor.putString(KeyTime,strTime);
        	editor.commit();
        }
		// Here, and in SearchToList, the refresh indicator is stopped only when a result arrives.
		PhotoMgr.downList(downType,Mgr.DownOpType.InitData.value(), nCount, strTime, new PhotoMgr.DownListCallBack()
		{
			@Override
			public void onResult(List<PhotoBean> result) 
			{
				if(result != null)
				{
					//更新列表
					int nPos = mListAdapter.setList(result);
					if(-1 != nPos)
					{
						mListAdapter.notifyDataSetChanged();
					}
					//停止刷新
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}
	
	private void downList_Refresh(int downType)
	{
		// Uses the publish time of the first item, or an empty string when the list is empty, so
		// newer items are requested.
		String strTime = mListAdapter.getListBeginTime();
		int nCount = 10;
		PhotoMgr.downList(downType,Mgr.DownOpType.Refresh.value(), nCount, strTime, new PhotoMgr.DownListCallBack()
		{
			@Override
			public void onResult(List<PhotoBean> result) 
			{
				if(result != null)
				{
					int nPos = mListAdapter.insertList(result,true);
					if(-1 != nPos)
					{
						mListAdapter.notifyDataSetChanged();
					}
				}
				//停止刷新
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	private void downList_LoadMore(int downType)
	{
		// Uses the publish time of the last item, so older items are requested. They are appended
		// at the end.
		String strTime = mListAdapter.getListEndTime();
		int nCount = 10;
		PhotoMgr.downList(downType,Mgr.DownOpType.LoadMore.value(), nCount, strTime, new PhotoMgr.DownListCallBack()
		{
			@Override
			public void onResult(List<PhotoBean> result) 
			{
				if(result != null)
				{
					int nPos = mListAdapter.insertList(result,false);
					if(-1 != nPos)
					{
						mListAdapter.notifyDataSetChanged();
					}
				}
				//停止刷新
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	//搜索
	public void SearchToList(String keyWord)
	{
		// The search uses the InitData operation with a count of 0 and passes the keyword where
		// the other calls pass a time. The results replace the list.
		PhotoMgr.downList(Mgr.DownListType.Search.value(),Mgr.DownOpType.InitData.value(),0, keyWord, new PhotoMgr.DownListCallBack()
		{
			@Override
			public void onResult(List<PhotoBean> result) 
			{
				if(result != null)
				{
					//更新列表
					int nPos = mListAdapter.setList(result);
					if(-1 != nPos)
					{
						mListAdapter.notifyDataSetChanged();
					}
					//停止刷新
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}
}
