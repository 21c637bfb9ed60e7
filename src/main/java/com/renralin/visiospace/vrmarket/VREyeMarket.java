/*
 * Builds the market screen: after initializing Mgr it inflates main_tour_eyelist and wraps its
 * three pull-to-refresh lists, for images, scenes and videos, in helper objects registered with an
 * FSTabHost. Each tab's FSTabHostCallback calls EnterFront when the tab becomes visible and
 * ExitBack when it hides. getCurCategory maps the host's current tab ID to a CategoryType, which
 * refresh uses to decide whether to redraw the video list.
 */
package com.renralin.visiospace.vrmarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renralin.visiospace.R;
import com.brarator.vr.Mgr;
import com.zaltaria.utils.FSTabHost;
import com.zaltaria.utils.FSTabHostCallback;

/**
 * Allows the null parent passed to inflate when the layout is built below.
 */
@SuppressLint("InflateParams")
public class VREyeMarket 
{
	//Tab
	private Context mContext;
	
	private RelativeLayout mEyelistView;    //整个List
	private FSTabHost mFSTabHost;
	private PToRefreshListViewPhoto mPToRListViewImage;
	private PToRefreshListViewScene mPToRListViewScene;
	private PToRefreshListViewVideo mPToRListViewVideo;

	public VREyeMarket(Context Cxt)
	{
		mContext = Cxt;

	    // Mgr is initialized before the layout is inflated or any list helper is created.
	    Mgr.Init(mContext, "GOgOF/rlSebZkR4h8xbu8UXwEhv/I8F0pMjU0JyVkamlyMuQk2mWbGo=");
		
		mEyelistView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.main_tour_eyelist, null);
        
		mFSTabHost = new FSTabHost();
		
		// The same view serves as the helper's list and as the tab's content in addItem.
		View cont = mEyelistView.findViewById(R.id.pull_refresh_listA); 
        mPToRListViewImage = new PToRefreshListViewPhoto(mContext, cont, REFRESHMODE.RM_BOTH);
        mFSTabHost.addItem(mEyelistView.findViewById(R.id.textView_images), cont,
    			R.drawable.vr_images_up, R.drawable.vr_images_down,
    			new FSTabHostCallback(){ //回调
    				public void onChange(boolean bVisible){
						if(bVisible)
							mPToRListViewImage.EnterFront();
						else
							mPToRListViewImage.ExitBack();
    				}
    			});
        
        cont = mEyelistView.findViewById(R.id.pull_refresh_listB); //listview
        mPToRListViewScene = new PToRefreshListViewScene(mContext, cont, REFRESHMODE.RM_BOTH);
        mFSTabHost.addItem(mEyelistView.findViewById(R.id.textView_scenes), cont,//cont 是内容
        			R.drawable.vr_scenes_up, R.drawable.vr_scenes_down, //图标
        			new FSTabHostCallback(){
        				public void onChange(boolean bVisible){
							if(bVisible)
								mPToRListViewScene.EnterFront();
							else
								mPToRListViewScene.ExitBack();
        				}
        			});
    	
        cont = mEyelistView.findViewById(R.id.pull_refresh_listC);
        mPToRListViewVideo = new PToRefreshListViewVideo(mContext, cont, REFRESHMODE.RM_BOTH);
        mFSTabHost.addItem(mEyelistView.findViewById(R.id.textView_videos), cont,
    			R.drawable.vr_videos_up, R.drawable.vr_videos_down,
    			new FSTabHostCallback(){
    				public void onChange(boolean bVisible){
						if(bVisible)
							mPToRListViewVideo.EnterFront();
						else
							mPToRListViewVideo.ExitBack();
    				}
    			});
        
        // The videos tab is the one selected when construction ends.
        mFSTabHost.setSelect(mEyelistView.findViewById(R.id.textView_videos));
	}
	
	public View getView()
	{
		// getRootView returns the top of the hierarchy the layout is attached to, or the layout
		// itself while it is detached.
		return mEyelistView == null ? null : mEyelistView.getRootView();
	}
	
	public void setVisibility(int visibility)
	{
		mEyelistView.setVisibility(visibility);
	}
	
	public enum CategoryType{
		CT_NONE,
		CT_IMAGE,
		CT_SCENE,
		CT_VIDEO,
    }
	
	public enum REFRESHMODE{
		RM_BOTH,
		RM_MANUAL,
	}
	
	public CategoryType getCurCategory()
	{
		CategoryType ct;
    	// For example, an ID equal to R.id.textView_scenes yields CT_SCENE, and an ID matching
    	// none of the three tab labels yields CT_NONE.
    	int nID = mFSTabHost.getCurID();
    	if(R.id.textView_images == nID)		
    		ct = CategoryType.CT_IMAGE;
    	else if(R.id.textView_scenes == nID)		
			ct = CategoryType.CT_SCENE;
    	else if(R.id.textView_videos == nID)		
			ct = CategoryType.CT_VIDEO;
    	else
			ct = CategoryType.CT_NONE;
    	return ct;
	}
	
	public void refresh(){
		CategoryType ct = getCurCategory();
		// Any category other than CT_VIDEO makes this a no-op.
		if(CategoryType.CT_VIDEO == ct){
			mPToRListViewVideo.refresh();
		}
	}
}
