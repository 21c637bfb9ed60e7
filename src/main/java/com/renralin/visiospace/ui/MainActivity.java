/*
 * Hosts the home screen: a sidebar menu sits behind a main layout that slides sideways to reveal
 * it, and the main layout's four bottom tabs each swap one content view inside a shared container.
 * Each tab method creates its view the first time it is called, adds it to home_content_layout,
 * and then hides every other content view that exists. Clicks arrive through onClick and
 * onItemClick. Background loads run through AsyncTask subclasses or an async HTTP client, and each
 * load keeps a field that is non-null while it runs so that repeated triggers are dropped. Results
 * from started activities, including a payment whose signature is checked before the item is
 * marked paid, come back through onActivityResult.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.renralin.map.LocationAMap;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.waterfall.WaterFallOption;
import com.renralin.visiospace.ui.waterfall.WaterFallView;
import com.renralin.visiospace.ui.web.beans.AreaSort;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.renralin.visiospace.vrmarket.FSSearchActivity;
import com.renralin.visiospace.vrmarket.VREyeMarket;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.JsonHttpResponseHandler;
import com.zaltaria.adapter.MyGridViewAdapter;
import com.zaltaria.beans.PayBean;
import com.zaltaria.track.activity.TourSearchActivity;
import com.zaltaria.utils.DialogUtil;
import com.zaltaria.utils.GetSystem;
import com.zaltaria.utils.ReadJsonUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.unicom.woopenoneway.utiltools.RSACoder;
import com.unicom.woopenoneway.utiltools.ResourceTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for the tab and toolbar buttons, for the sidebar rows, and
 * for the pull-refresh and load-more callbacks of the XListViews, so callbacks are told apart by
 * view id or by parent.
 */
public class MainActivity
  extends Activity
  implements View.OnClickListener,
   					AdapterView.OnItemClickListener,
   					XListView.IXListViewListener
{    
	/**
	 * Id that onCreateDialog maps to the loading dialog; it must differ from bind_weibo_dlg_id
	 * (100) or the id switch would return the wrong dialog.
	 */
	private final int Dlg_Loading=1000;
	TextView tvMainTitle;
	ImageView home_sidebar,home_search,home_take_picture,home_360_list;
	/**
	 * Static, so other classes can reach it without an instance; initLayout reassigns it each time
	 * an activity is created.
	 */
	public static Button home_tour_search;
    LinearLayout sidebar_layout;
    ListView sidebar_listview;
    MainLayout home_main_layout;
    RelativeLayout home_content_layout;
    ImageView tab_scenic_list,tab_tour_server,tab_tour_eyelist,tab_feature_grid;
    GridView featureGrid;
    /**
     * Only select_hot_list_tab_deprecated creates this list, so every other method null-checks it
     * before hiding or refreshing it.
     */
    XListView main_hot_list; ///< @deprecated
    XListView main_newest_list;
    MainHotListAdapter main_hot_list_adapter;
    MainNewestListAdapter main_newest_list_adapter;
    WaterFallView water_fall_view;
    MainFeatureGridAdapter featureGridAdapter;
    /**
     * The tour-server list, created on the first select_tour_server_tab call and filled by
     * setAdapterData.
     */
    XListView mPullRefreshListView;
    public static Button home_ok;
    //********************************分割线*******************************************
    static class AnimParams {
    	/**
    	 * Target bounds for home_main_layout after a sidebar slide. A TranslateAnimation only
    	 * moves the drawing, so layoutHome applies these bounds to move the real view once the
    	 * animation ends.
    	 */
    	int left,top,right,bottom;
    	/**
    	 * Overwrites all four edges together, so a stale value from an earlier slide never
    	 * survives into the next one.
    	 */
    	void init(int left,int top,int right,int bottom) {
    		this.left=left;this.top=top;this.right=right;this.bottom=bottom;
    	}
    }
    //********************************分割线*******************************************
    TextView content_loading;
    
    /**
     * Filled by onHomeSidebarClick just before each animation starts and read only in layoutHome.
     */
    AnimParams home_anim_params=new AnimParams();
    /**
     * Resource id of the selected bottom tab, or -1 until the first tab click. onClick compares
     * against it so that tapping the current tab does not rebuild the tab, and home_search uses it
     * to choose which search screen opens.
     */
    int top_tap_select_id=-1;
    VREyeMarket mVREyeMarket=null;
    /**
     * Compared against the resultCode, not the requestCode, in onActivityResult, so the tour
     * search screen must return this same value as its result.
     */
    public static final int REQUEST_TOURSEARCH=20002;
    
    public static final int RequestCode_Refresh=10001;
    /**
     * Flipped only in home_animation_listener when a slide ends, so during the 400 ms animation it
     * still holds the state from before the tap.
     */
    public static boolean sidebar_showing=false;
    /**
     * Non-null while a hot-list AsyncRefresh is running; onRefresh checks it to skip a second
     * request, and onPostExecute resets it to null.
     */
    AsyncRefresh mainHotListRefresh = null;
    /**
     * Same guard for the newest list, shared by refresh and load-more, so only one of the two can
     * run at a time.
     */
    AsyncRefresh mainNewestListRefresh = null;
    /**
     * Share of the width used both for the sidebar's width and for how far the main layout slides;
     * on a 1080 px wide display the sidebar is 864 px and the slide is 864 px.
     */
    double sidebar_showing_ratio=0.8;
    //****************************分割线*******************************************
    private FinalHttp mFinalHttp = null;
    MyGridViewAdapter myGridViewAdapter;
    /**
     * Set by the location callback and by the first item of each successful tour-list response;
     * load-more in the tour list sends it as the province.
     */
    private String provinceId=null;
    //****************************分割线*******************************************
    public static final String cache_dir_name = "visioSpace";
    //****************************分割线*******************************************
    public static final int bind_weibo_dlg_id = 100;
    
    /**
     * Releases the process-wide singletons (location, JSON reader, bitmap caches) and the
     * newest-list adapter; onDestroy calls it after super.onDestroy.
     */
    void applicationDestroy() {
    	LocationAMap.releaseInstance();
    	ReadJsonUtil.destroyInstance();	
    	BitmapCache bc = BitmapCache.getInstance();
    	if (bc != null) {
    		bc.destroyAllCaches();
    	}
    	if (main_newest_list_adapter != null) {
    		main_newest_list_adapter.onRelease();
    	}
    }
    
    @Override
    protected void onCreate(Bundle paramBundle) {
    	super.onCreate(paramBundle);
    	// Window features must be requested before setContentView; after that call the request
    	// throws.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.main_layout);
        // The callback only records the province; a null location leaves provinceId as it was.
        LocationAMap.getInstance().pushCallBack(new LocationAMap.LocationCallBack() {
			@Override
			public void onResult(AMapLocation loc) {
				if (loc != null) {
					provinceId = loc.getProvince();
				}
			}
        }, 1); 
        LocationAMap.getInstance().startLocation();
        initLayout();
        // sidebar_showing is static and can keep an older instance's value within the same
        // process, so both flags are reset before any tab or sidebar logic runs.
        scenic_loaded_success = false;
        sidebar_showing = false;
        // Posting defers the first tab build until after onCreate returns. This call does not set
        // top_tap_select_id, so a later tap on the scenic tab still goes through the full switch.
        sidebar_layout.postDelayed(new Runnable() { //稍后再选中景区列表
        	public void run() {
        		select_scenic_list_tab();
        	}
        }, 30);
        /********** 问题反馈 *************/
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        // Update checking and new-reply notification are started once per creation of this
        // activity.
        UmengUpdateAgent.update(this);
        
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);//动画效果
    }
    
    
    private boolean scenic_loaded_success;
    /**
     * Builds two stacked layers in the root FrameLayout. The sidebar is added first, so it lies
     * behind, and starts invisible; the main layout is added second and slides right to uncover
     * it. The eye-market view goes into the content container here, before any tab is chosen,
     * unlike the other tabs.
     */
    void initLayout() {
    	mFinalHttp = new FinalHttp();
    	Display display = getWindowManager().getDefaultDisplay();
    	// Example: a 720 px wide display times 0.8 gives a sidebar 576 px wide.
    	int sidebar_width = (int)(display.getWidth()*sidebar_showing_ratio);
        
    	FrameLayout root = (FrameLayout) findViewById(R.id.root_framelayout);    	
    	LayoutInflater inflater = LayoutInflater.from(this);
        sidebar_layout = (LinearLayout)inflater.inflate(R.layout.main_sidebar, null); 
        sidebar_listview = (ListView)sidebar_layout.findViewById(R.id.sidebar_listview);
        FrameLayout.LayoutParams sidebar_params = new FrameLayout.LayoutParams(sidebar_width, FrameLayout.LayoutParams.FILL_PARENT);
        root.addView(sidebar_layout, sidebar_params);
        sidebar_layout.setVisibility(View.INVISIBLE);
        SideBarListAdapter sidebar_adapter = new SideBarListAdapter(this);
      	sidebar_listview.setAdapter(sidebar_adapter);
        home_main_layout = (MainLayout)inflater.inflate(R.layout.main_home_layout, null);  
        // Lets MainLayout ask whether the sidebar is open and close it; startAnimationBack calls
        // the same toggle as the sidebar button.
        home_main_layout.setMainLayoutListener(new MainLayout.MainLayoutListener() {
			@Override
			public void startAnimationBack() {
				onHomeSidebarClick();
			}
			@Override
			public boolean isSideShowing() {
				return sidebar_showing;
			}
        });
        
        home_ok=(Button)home_main_layout.findViewById(R.id.home_ok);

        tab_scenic_list = (ImageView)home_main_layout.findViewById(R.id.tab_scenic_list);
        tab_tour_server = (ImageView)home_main_layout.findViewById(R.id.tab_tour_server);
        tab_tour_eyelist = (ImageView)home_main_layout.findViewById(R.id.tab_tour_eyelist);
        tab_feature_grid = (ImageView)home_main_layout.findViewById(R.id.tab_feature_grid);
        tvMainTitle = (TextView)home_main_layout.findViewById(R.id.tvMainTitle);
        tvMainTitle.setText(getResources().getString(R.string.sidebar_home));
        
        tvMainTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvMainTitle.getText().toString().contains(getResources().getString(R.string.sidebar_tour_server))) {
				} else if(tvMainTitle.getText().toString().contains(getResources().getString(R.string.sidebar_home)))
					;
			}
        });
        //************************************分割线***********************************
        home_sidebar = (ImageView)home_main_layout.findViewById(R.id.home_sidebar);
        home_search = (ImageView)home_main_layout.findViewById(R.id.home_search);
        home_tour_search = (Button)home_main_layout.findViewById(R.id.home_tour_search);
        home_take_picture = (ImageView)home_main_layout.findViewById(R.id.home_take_picture);
        home_360_list = (ImageView)home_main_layout.findViewById(R.id.home_360_list);
        home_content_layout = (RelativeLayout)home_main_layout.findViewById(R.id.home_content_layout);

        tab_scenic_list.setOnClickListener(this);
        tab_tour_server.setOnClickListener(this);
        tab_tour_eyelist.setOnClickListener(this);
        tab_feature_grid.setOnClickListener(this);
        home_sidebar.setOnClickListener(this);
        home_search.setOnClickListener(this);
        home_tour_search.setOnClickListener(this);
        home_take_picture.setOnClickListener(this);
        home_360_list.setOnClickListener(this);
        // Added after the sidebar so it is the topmost child and covers the sidebar until it
        // slides away.
        root.addView(home_main_layout);      
        sidebar_listview.setOnItemClickListener(this);
      //************************************分割线***********************************
        content_loading = (TextView)home_main_layout.findViewById(R.id.home_content_loading);
        // Created only once; later tab methods show or hide it through its own setVisibility.
        if(mVREyeMarket==null){
	        mVREyeMarket=new VREyeMarket(this);
	        home_content_layout.addView(mVREyeMarket.getView());
        }
        
    } 
    
    /**
     * Called through showDialog. The loading id builds a plain message dialog, the bind id
     * delegates to AppConfig with weiboListener so a completed bind refreshes the lists, and any
     * other id falls through to Activity, which returns null.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dlg = null;    	
    	if (id == Dlg_Loading) {
    		AlertDialog loadingDlg = new AlertDialog.Builder(this).create();
    		dlg = loadingDlg;
    		loadingDlg.setMessage(getString(com.renralin.visiospace.R.string.loading));
    	}
    	else if (id == bind_weibo_dlg_id)
    		dlg = AppConfig.createBindWeiboDlg(this, weiboListener);
    	else
    		dlg = super.onCreateDialog(id);
    	return dlg;
    }
    
    private void dismissAlertLoading(){
    	// Precondition: Dlg_Loading must have been shown with showDialog first, otherwise
    	// Activity.dismissDialog throws IllegalArgumentException.
    	dismissDialog(Dlg_Loading);
    }

    /**
     * Dispatches by view id; the default label placed first is legal Java and only ignores unknown
     * ids. Each tab case resets the background on every tap but changes the title, content and tab
     * icons only when switching away from a different tab.
     */
    public void onClick(View view) {
    	  	
      switch (view.getId()) {
        default:     
          break;
        case R.id.home_sidebar:
        	onHomeSidebarClick();
          	break;
        case R.id.home_search:
        	Intent searchIntent=new Intent();
        	// On the eye-list tab the search opens FSSearchActivity with the market's current
        	// category as a string; every other state opens the general SearchActivity.
        	if(top_tap_select_id==R.id.tab_tour_eyelist && mVREyeMarket!=null){
        		searchIntent.putExtra(FSSearchActivity.KEY_CAT, mVREyeMarket.getCurCategory().toString());
        		searchIntent.setClass(this, FSSearchActivity.class);
        	}
        	else
        		searchIntent.setClass(this, SearchActivity.class);
        	startActivity(searchIntent);
        	break;
        case R.id.home_tour_search:
        	Intent tourSearchIntent=new Intent(); 
        	tourSearchIntent.setClass(MainActivity.this, TourSearchActivity.class);
        	// The tour search result is handled in onActivityResult, which clears the tour list
        	// and reloads it for the returned province.
        	startActivityForResult(tourSearchIntent, REQUEST_TOURSEARCH);
        	break;
        case R.id.home_360_list:    	
        	Intent i = new Intent();
        	i.setClass(this, UserTakenActivity.class);
        	startActivity(i);
        	break;
        case R.id.tab_scenic_list:     	
        	// The background is set even when this tab is already selected, before the tab check.
        	home_main_layout.setBackground(getResources().getDrawable(R.drawable.bg));
        	if (top_tap_select_id != R.id.tab_scenic_list) {
        		tvMainTitle.setText(getResources().getString(R.string.sidebar_home));
        		select_scenic_list_tab();
        		
        		top_tap_select_id = R.id.tab_scenic_list;       		
        		tab_scenic_list.setImageResource(R.drawable.bottom_tab1_pressed);
        		tab_tour_server.setImageResource(R.drawable.bottom_tab2_nor);
                tab_feature_grid.setImageResource(R.drawable.bottom_tab3_nor);
                tab_tour_eyelist.setImageResource(R.drawable.bottom_tab2_eye);
        	}
        	break;
        case R.id.tab_tour_eyelist:
        	home_main_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tour_grid_bg));
        	if (top_tap_select_id!=R.id.tab_tour_eyelist) {
        		tvMainTitle.setText(getResources().getString(R.string.sidebar_tour_eyelist));
    			select_tour_eyelist_tab();
        		top_tap_select_id = R.id.tab_tour_eyelist;       	
        		tab_tour_server.setImageResource(R.drawable.bottom_tab2_nor);
        		tab_feature_grid.setImageResource(R.drawable.bottom_tab3_nor);
        		tab_scenic_list.setImageResource(R.drawable.bottom_tab1_nor);
        		tab_tour_eyelist.setImageResource(R.drawable.bottom_tab2_eye_pressed);
        	}
        	break;
        case R.id.tab_feature_grid:
        	home_main_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
        	if (top_tap_select_id != R.id.tab_feature_grid) {
        		tvMainTitle.setText(getResources().getString(R.string.sidebar_sort));
        		select_feature_grid_tab(); 
        		
        		top_tap_select_id = R.id.tab_feature_grid;     		
        		tab_scenic_list.setImageResource(R.drawable.bottom_tab1_nor);
        		tab_tour_server.setImageResource(R.drawable.bottom_tab2_nor);
        		tab_feature_grid.setImageResource(R.drawable.bottom_tab3_pressed);
        		tab_tour_eyelist.setImageResource(R.drawable.bottom_tab2_eye);
        	}
          break;
        case R.id.tab_tour_server:
        	home_main_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tour_grid_bg));
        	if (top_tap_select_id != R.id.tab_tour_server) {
        		tvMainTitle.setText(getResources().getString(R.string.sidebar_tour_server));
                select_tour_server_tab();
        		top_tap_select_id = R.id.tab_tour_server;
        		tab_tour_server.setImageResource(R.drawable.bottom_tab2_pressed);
        		tab_feature_grid.setImageResource(R.drawable.bottom_tab3_nor);
        		tab_scenic_list.setImageResource(R.drawable.bottom_tab1_nor);
        		tab_tour_eyelist.setImageResource(R.drawable.bottom_tab2_eye);
             }
        	break;
      }
    }
    /**
     * Hides every content view that has been created, then shows the eye market. mVREyeMarket
     * needs no null check because initLayout always creates it.
     */
    void select_tour_eyelist_tab() {
    	if(main_hot_list!=null)
    		main_hot_list.setVisibility(View.GONE);
    	if(main_newest_list!=null)
    		main_newest_list.setVisibility(View.GONE);
    	if(water_fall_view!=null)
    		water_fall_view.setVisibility(View.GONE);
    	if(featureGrid!=null)
    		featureGrid.setVisibility(View.GONE);
    	if (mPullRefreshListView!=null)
    		mPullRefreshListView.setVisibility(View.GONE);
    	home_tour_search.setVisibility(View.GONE);
    	home_search.setVisibility(View.VISIBLE);
    	mVREyeMarket.setVisibility(View.VISIBLE);
    }
    /**
     * The first call inflates the tour list, enables pull-refresh and load-more, wires the
     * listener, creates the adapter and starts a load with an empty province and sign "0". Later
     * calls only switch visibility.
     */
    void select_tour_server_tab() {
    	if (mPullRefreshListView == null) {
			mPullRefreshListView = (XListView) LayoutInflater.from(this)
					.inflate(R.layout.main_tour_server, null);
			mPullRefreshListView.setPullRefreshEnable(true);
			mPullRefreshListView.setPullLoadEnable(true);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			home_content_layout.addView(mPullRefreshListView, params);
			// Refresh clears the adapter and reloads with an empty province. Load-more reloads for
			// the last provinceId seen, from a response or from location. Both pass sign "0",
			// while onActivityResult passes "1" after a tour search.
			mPullRefreshListView.setXListViewListener(new XListView.IXListViewListener(){

				@Override
				public void onRefresh(XListView view) {
					myGridViewAdapter.clearData();
					setAdapterData("","0",true);
				}

				@Override
				public void onLoadMore(XListView view) {					
					//翻页
					setAdapterData(provinceId,"0",true);
				}
				
			});
			// The adapter has to exist before setAdapterData's callback fires, because onSuccess
			// appends to it.
			myGridViewAdapter = new MyGridViewAdapter(this);
			mPullRefreshListView.setAdapter(myGridViewAdapter);
			setAdapterData("","0",true);
		}
    	if(main_hot_list!=null)
    		main_hot_list.setVisibility(View.GONE);
    	if(main_newest_list!=null)
    		main_newest_list.setVisibility(View.GONE);
    	if(water_fall_view!=null)
    		water_fall_view.setVisibility(View.GONE);
    	if(featureGrid!=null)
    		featureGrid.setVisibility(View.GONE);
    	if(mVREyeMarket!=null)
    		mVREyeMarket.setVisibility(View.GONE);
    	home_tour_search.setVisibility(View.VISIBLE);
    	home_search.setVisibility(View.GONE);
    	mPullRefreshListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Ends both the refresh and the load-more indicator, whichever one is active, and sets the
     * refresh label text.
     */
    private void onLoad() {
    	mPullRefreshListView.stopRefresh(true);
    	mPullRefreshListView.stopLoadMore(true);
       	mPullRefreshListView.setRefreshTime("刚刚");		
	}
    
    /**
     * Sends a GET request built from the device IMEI, the province id and the sign. On status "1"
     * it parses a PayBean list, stores the first item's provinceId and appends the whole list
     * under the first item's provinceName. Any other status, an empty list or a JSONException adds
     * nothing but still stops the indicators. Example: a response whose first item has provinceId
     * P makes the next load-more ask for P.
     */
    private void setAdapterData(String mId,String sign,final boolean isNotify){
    	String Url = "http://app.panoguide.example/api.php?op=dyt_tourlist&imei=" + GetSystem.getInstance().getIMEI(this)
				+ "&provinceId="+mId
				+ "&sign="+sign;
    	AsyncHttpClient client=new AsyncHttpClient();
    	client.get(Url,new JsonHttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(JSONObject response) {
    			if (response!=null) {
    				try {
						if (response.getString("status").equals("1")) {
							List<PayBean> mList = NetApiHelper.parsePayList(response.toString());
							if (!mList.isEmpty()) {
								provinceId=mList.get(0).provinceId;
								myGridViewAdapter.addItem(mList.get(0).provinceName, mList,isNotify);	
							}
						}
					} catch (JSONException e) {
					}
    				// Runs only for a non-null response; a null response leaves the pull
    				// indicators running.
    				onLoad();
				}
    		}

    		@Override
    		public void onFailure(Throwable e, JSONObject errorResponse) {
    			// A failed request also stops the indicators, so the list can be pulled again.
    			onLoad();
    		}    		
		});
    }
     
    /**
     * The grid is inflated once, but loadFeatureClassify runs on every selection of this tab, so
     * the classification reloads each time.
     */
    void select_feature_grid_tab() {
    	if (featureGrid == null) {
    		featureGrid = (GridView) LayoutInflater.from(this).
    				inflate(R.layout.main_feature_grid, null);
    		featureGridAdapter = new MainFeatureGridAdapter(this);
    		featureGrid.setAdapter(featureGridAdapter);
    		featureGrid.setOnItemClickListener(featureGridAdapter);
    		android.widget.LinearLayout.LayoutParams params = new
    				android.widget.LinearLayout.LayoutParams(
    						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
    						android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
    		home_content_layout.addView(featureGrid,params);    		
    	}
    	featureGridAdapter.loadFeatureClassify();
    	if (water_fall_view != null) 
    		water_fall_view.setVisibility(View.GONE);
    	if (main_hot_list != null)
    		main_hot_list.setVisibility(View.GONE); 
    		// Despite the indentation, this if guards only the next call, like the checks around
    		// it.
    		if (main_newest_list != null)
    	main_newest_list.setVisibility(View.GONE); 
    	if (mPullRefreshListView!=null)
    		mPullRefreshListView.setVisibility(View.GONE);
    	if(mVREyeMarket!=null)
    		mVREyeMarket.setVisibility(View.GONE);
    	home_tour_search.setVisibility(View.GONE);
    	home_search.setVisibility(View.VISIBLE);
    	featureGrid.setVisibility(View.VISIBLE);
    }    
    
    /** @deprecated 热榜功能 */
    @SuppressWarnings("unused")
	void select_hot_list_tab_deprecated() {
    	// Builds the hot list once, with load-more off and pull-refresh on. Item clicks from the
    	// adapter's own views pass through setClickAction, and a refresh starts as soon as the
    	// list is created.
    	if (main_hot_list == null) {
    		main_hot_list = (XListView)LayoutInflater.from(this)
    				.inflate(R.layout.main_hot_list, null);    				
    		main_hot_list_adapter = new MainHotListAdapter(this);
            main_hot_list.setAdapter(main_hot_list_adapter);
            android.widget.LinearLayout.LayoutParams params = new
            				android.widget.LinearLayout.LayoutParams(
            						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
            						android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
            home_content_layout.addView(main_hot_list,params);
            main_hot_list.setOnItemClickListener(MainActivity.this);
            main_hot_list.setXListViewListener(this);
            main_hot_list.setPullLoadEnable(false); ///< 热榜没有下一页功能
            main_hot_list.setPullRefreshEnable(true);
            main_hot_list_adapter.setClickAction(new View.OnClickListener() {
				public void onClick(View v) {
					// The adapter must tag each clickable view with an Integer position; any other
					// tag makes this cast fail.
					int position = (Integer)v.getTag();
					clickHotItem(position);
				}            	
            });
            onRefresh(main_hot_list);
    	}
    	// Right after creation this second refresh is dropped, because mainHotListRefresh is
    	// already set. On later selections it refetches only when the list is still empty.
    	if (main_hot_list_adapter.getCount() <= 0) {
    		onRefresh(main_hot_list);
    	}
    	if (water_fall_view != null) 
    		water_fall_view.setVisibility(View.GONE);
    	if (main_newest_list != null)
    		main_newest_list.setVisibility(View.GONE); 
   		main_hot_list.setVisibility(View.VISIBLE); 
    }
    
    
    /**
     * Non-null while the scenic load runs; onPostExecute sets it back to null.
     */
    AsyncTask<Integer, Integer, List<AreaSort> > scenic_task = null;
    /**
     * Returns at once if a load is running or if the areas have already loaded once. showLoading
     * is checked between those two tests. On the first scenic selection it is called twice: the
     * second call returns because scenic_task is already set.
     */
    void startScenicTask(boolean showLoading) {
    	if (scenic_task != null)
    		return;
    	if (showLoading)
    		content_loading.setVisibility(View.VISIBLE);
    	if (scenic_loaded_success == true)  ///< 保证仅加载一次
    		return;
    	
    	
    	//分割线
    	int column_count = 2;
    	final LayoutInflater inflater = LayoutInflater.from(this);
    	Display display = getWindowManager().getDefaultDisplay();
    	// Example: 1080 px across 2 columns gives item views 540 px wide, the same width
    	// select_scenic_list_tab gives WaterFallOption.
    	final int item_width = display.getWidth()/column_count;
    	  	
		AsyncTask<Integer, Integer, List<AreaSort> > sTask =
				new AsyncTask<Integer, Integer, List<AreaSort> >() {
			
					@Override
					protected void onPreExecute() { }

					@Override
					protected List<AreaSort> doInBackground(Integer... params) {
						List<AreaSort> areaSorts = NetApiHelper.doAreaSortOp();
						if (areaSorts != null) {
							// Sorts by panoCount, highest first; comparing lhs 5 with rhs 12
							// returns 12 - 5 = 7, so the area with 12 comes first. Null entries
							// compare as equal.
							Collections.sort(areaSorts, new Comparator<AreaSort>() {
								public int compare(AreaSort lhs, AreaSort rhs) {
									if (lhs == null || rhs == null)
										return 0;
									return rhs.panoCount-lhs.panoCount;
								}							
							});
						}
						return areaSorts;
					}

					@Override
					protected void onPostExecute(List<AreaSort> areaSorts) {
						// The reference is cleared before the failure check, so a failed load can
						// be retried on the next scenic selection; only success sets
						// scenic_loaded_success and blocks further loads.
						scenic_task = null;
						content_loading.setVisibility(View.GONE);
						if (areaSorts == null) //异常出错
							return;
						scenic_loaded_success = true;
						// The sorted list is stored in Provinces even when there is no waterfall
						// to fill.
						Provinces.setAreaSortList(areaSorts);
						if (water_fall_view == null)
							return;
						int N = areaSorts.size();
						// Walks the areas in panoCount order, inflating one item view for each and
						// handing it the waterfall and column width.
						for (int i = 0; i < N; i++) {
							ProvinceItemView item_view = (ProvinceItemView)
									inflater.inflate(R.layout.waterfall_item, null);
							item_view.setItemInfoAndStart(water_fall_view, 
								item_width, areaSorts.get(i));
						}
					}           
				};      		
    	scenic_task = sTask;
    	sTask.execute(0);
    }
    
    
    /**
     * The first call creates a two-column waterfall sized to the display and starts the area load
     * with the loading text shown. Later calls only retry a load that has not succeeded and switch
     * visibility.
     */
    void select_scenic_list_tab() {
    	if (water_fall_view == null) {
	        water_fall_view = (WaterFallView)LayoutInflater.from(this)
					.inflate(R.layout.waterfall_display, null);
	        int column_count = 2;
	        Display display = getWindowManager().getDefaultDisplay();
	        int item_width = display.getWidth()/column_count;
	        WaterFallOption options = new WaterFallOption(item_width, column_count);
	        water_fall_view.initWaterFallOption(options);
	        android.widget.LinearLayout.LayoutParams params = new
			android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
	        
	        home_content_layout.addView(water_fall_view, params);
	        startScenicTask(true);
    	}
        startScenicTask(false);
        
    	if (main_hot_list != null) 
    		main_hot_list.setVisibility(View.GONE);
    	if (main_newest_list != null)
    		main_newest_list.setVisibility(View.GONE); 
    	if(featureGrid!=null)
    		featureGrid.setVisibility(View.GONE);
        if (mPullRefreshListView!=null)
        	mPullRefreshListView.setVisibility(View.GONE);	
        if(mVREyeMarket!=null)
    		mVREyeMarket.setVisibility(View.GONE);
        home_tour_search.setVisibility(View.GONE);
    	home_search.setVisibility(View.VISIBLE);
        water_fall_view.setVisibility(View.VISIBLE);	
    }
    
    /**
     * Reports the sidebar as open when the main layout's left edge is at least as far from 0 as it
     * is from the open position. Example: with a target of 864 and a left edge of 500, 500 >= 364
     * gives true; with a left edge of 0, 0 >= 864 gives false.
     */
    boolean sidebarReallyShowing(LinearLayout main,int assignLeft) {
    	int cur_left = main.getLeft();
    	int origin_pos = 0;
    	return Math.abs(cur_left-origin_pos) >=
    			Math.abs(assignLeft-cur_left);
    }
    
    /**
     * If the real position of the main layout disagrees with sidebar_showing, only the flag is
     * corrected and nothing animates. Otherwise the layout slides open by 0.8 of its measured
     * width, or back by the same amount. Because layoutHome already moved it to that offset,
     * sliding by -left brings it back to 0.
     */
    void onHomeSidebarClick() {
    	LinearLayout main = home_main_layout;
    	int main_width = main.getMeasuredWidth();
      	int main_height = main.getMeasuredHeight();
    	int left = (int) (main_width*sidebar_showing_ratio);
    	boolean isReallyShowing = sidebarReallyShowing(main, left);
        if (isReallyShowing ^ sidebar_showing) {
        	sidebar_showing = isReallyShowing;
        	Log.v("View", "isReallyShowing ^ sidebar_showing true");
        } else {
        	Animation anim;
        	if (sidebar_showing == false) { ///< 将会展开
        		anim=new TranslateAnimation(0, left, 0, 0);
        		// The sidebar becomes visible before the slide starts, so it is already drawn when
        		// the main layout moves off it.
        		sidebar_layout.setVisibility(View.VISIBLE);
               	home_anim_params.init(left,0, left+main_width, main_height);        		
        	} else { ///< 将不展开
        		anim=new TranslateAnimation(0, -left, 0, 0);
               	home_anim_params.init(0, 0, main_width, main_height);        		
        	}
            anim.setDuration(400);
            anim.setAnimationListener(home_animation_listener);
            // Keeps the translated image in place after the animation ends; otherwise the view
            // would snap back for a moment before layoutHome moves it.
            anim.setFillAfter(true);
          	home_main_layout.startAnimation(anim);
        }
  	  
    }
    
    Animation.AnimationListener home_animation_listener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			//do nothing
		}
		public void onAnimationRepeat(Animation animation) {
			//do nothing
		}
		// Flips the flag only now that the slide is finished, and hides the sidebar after closing
		// so it does not sit visible behind the main layout.
		public void onAnimationEnd(Animation animation) {
			sidebar_showing = !sidebar_showing; 
			if (sidebar_showing == false)
				sidebar_layout.setVisibility(View.INVISIBLE);
			layoutHome();
		}    	
    }; 
    
    /**
     * Moves the real view to the stored bounds, then clears the fill-after animation. In that
     * order the translation is not applied on top of the new position and the view does not
     * briefly draw at its old place.
     */
    void layoutHome() {
    	home_main_layout.layout(home_anim_params.left, home_anim_params.top,
    			home_anim_params.right, home_anim_params.bottom);
    	home_main_layout.clearAnimation();
    }
    
    public boolean isLikeBindWeibo=false; /**< 是否弹出过绑定微博的窗口了 */
    /** 界面返回时候需要刷新数据 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When this request and result pair matches and the market exists, only the market
        // refreshes and none of the other result handling runs.
        if(requestCode==201501 && 201502==resultCode && mVREyeMarket!=null){
			mVREyeMarket.refresh();
        }
        else{
	        // DetailActivity's refresh result reloads whichever of the hot and newest lists have
	        // been created.
	        if (resultCode == DetailActivity.ResultCode_RefreshMainList) {
	        	if (main_hot_list != null)
	        		onRefresh(main_hot_list);
	        	if (main_newest_list != null)
	        		onRefresh(main_newest_list);
	        }
	        if(resultCode==REQUEST_TOURSEARCH){
	        	// Reads provinceId from the returned intent, then clears the tour list and reloads
	        	// it with sign "1".
	        	String id = data.getStringExtra("provinceId");
	        	myGridViewAdapter.clearData();
	        	setAdapterData(id,"1",true);
	        }
	        //sdk pay request
	  		if(requestCode == ResourceTool.SDK_DATA_REQ){
	  			// A "result" extra of 0 means success; a missing extra defaults to 1 and goes to
	  			// the failure branch, which shows the returned errorstr.
	  			if(data.getIntExtra("result", 1) == 0){
	  				//成功处理
	  				Bundle bundle = data.getExtras();
	  				String returnJson = bundle.getString("returnJson");
	  				String serverSignature = bundle.getString("serverSignature");
	  				//验签
	  				boolean sigFlag = false;
	  				try
	  				{
	  				    // Checks returnJson against serverSignature with the embedded key literal;
	  				    // any exception during the check counts as a failed signature.
	  				    sigFlag = RSACoder
	  				        .verify(
	  				            returnJson.getBytes(),
	  				            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB",
	  				            serverSignature);
	  				    if (sigFlag)
	  				    	System.out.println("验签成功");
	  				    else
	  				    	System.out.println("验签失败");
	  				} catch (Exception e) {
	  				    sigFlag = false;
	  				    System.out.println("验签失败");
	  				}
	  				
	  				if (sigFlag) {
	  					Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
	  					// Marks the adapter's current data item as paid and redraws it through its
	  					// stored viewHolder, so the update lands on whichever item the adapter
	  					// last stored in those fields.
	  					myGridViewAdapter.data.pay_state="1";
	  					myGridViewAdapter.checkData(myGridViewAdapter.data, myGridViewAdapter.viewHolder);
	  				} else {
	  					Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_LONG).show();
	  				}

	  			}else{
	  				//失败处理
	  				String warInfo = data.getStringExtra("errorstr");
	  				Toast.makeText(MainActivity.this, warInfo, Toast.LENGTH_LONG).show();
	  			}
	  		}
	        
	        // Runs for every result outside the eye-market branch, with weiboListener so a
	        // completed authorization refreshes the lists.
	        TencentWeiboAction.onTencentAuthorizeResult(MainActivity.this, 
	    			weiboListener, requestCode, resultCode, data);
		 }
   }
    
    //SDK微博授权验证
    private IWeiboListener weiboListener = new IWeiboListener() {
		// After a successful bind, refreshes whichever of the hot and newest lists exist, so their
		// content reflects the bound account.
		public void onBindComplete() {
			//绑定授权成功
        	if (main_hot_list != null) ///< 刷新热榜列表
        		onRefresh(main_hot_list);
        	if (main_newest_list != null) ///< 刷新最新列表
        		onRefresh(main_newest_list);
		}
    };
    
    /**
     * Calls super first, then releases shared resources, then stops every adapter that was
     * created. The newest-list adapter gets both onRelease and stopAdapter.
     */
    protected void onDestroy() {
        super.onDestroy();
        applicationDestroy();
    	if (main_hot_list_adapter != null) {
    		main_hot_list_adapter.stopAdapter();
    	}
    	if (main_newest_list_adapter != null) {
    		main_newest_list_adapter.stopAdapter();
    	}
    	if (featureGridAdapter != null) {
    		featureGridAdapter.stopAdapter();
    	}
    	if (myGridViewAdapter != null) {
    		myGridViewAdapter.stopAdapter();
    	}
    }

    protected void onStart(){
      super.onStart();
    }
    
    protected void onResume(){
      super.onResume();  
      // Paired with the MobclickAgent.onPause call in onPause, so analytics sessions track this
      // screen's time in the foreground.
      MobclickAgent.onResume(this);
      // Points DialogUtil at this activity each time it comes to the front, so its dialogs attach
      // to the visible screen.
      DialogUtil.getInstance().setContext(this);
      // Only a hint to the runtime; a collection is not guaranteed.
      System.gc();
    }
    
    protected void onPause(){
      super.onPause();
      MobclickAgent.onPause(this);
      // The newest-list adapter exists only if something created it, so it is null-checked before
      // being paused.
      if(main_newest_list_adapter != null){
    	  main_newest_list_adapter.onPause();
      }
    }
    
    public void onBackPressed() {
    	// With the sidebar open, Back closes it instead of leaving the activity.
    	if (sidebar_showing == true) {
    		onHomeSidebarClick();
    	} else
    		super.onBackPressed();
    }
    
    /**
     * Checks only the upper bound of position against the adapter count. It opens DetailActivity
     * with the bean's raw JSON, using RequestCode_Refresh so a refresh result can reload the
     * lists.
     */
    void clickHotItem(int position) {
    	ListAdapter adapter = main_hot_list_adapter;
   		if (position < adapter.getCount()) {
   			PanoBean bean = (PanoBean)adapter.getItem(position);
   			Intent i = new Intent();
   			i.setClass(this, DetailActivity.class);
   			i.putExtra("pano_json_string", bean.origin_json);
   			startActivityForResult(i, RequestCode_Refresh);
   		}
    	
    }

    /**
     * Same flow as clickHotItem, but reads the bean from the newest-list adapter.
     */
    void clickNewestItem(int position) {
    	ListAdapter adapter = main_newest_list_adapter;
   		if (position < adapter.getCount()) {
   			PanoBean bean = (PanoBean)adapter.getItem(position);
   			Intent i = new Intent();
   			i.setClass(this, DetailActivity.class);
   			i.putExtra("pano_json_string", bean.origin_json);
   			startActivityForResult(i, RequestCode_Refresh);
   		}
    	
    }
   
	/**
	 * Sidebar rows are fixed by position 0 to 4. Rows 1 and 2 need a bound account and show the
	 * bind dialog otherwise, and row 0 only closes the sidebar when it is open. Rows from the hot
	 * list go to clickHotItem; other parents are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == sidebar_listview) {
			if (position == 0) { ///< 首页
				if (sidebar_showing == true)
					onHomeSidebarClick();
			} else if (position == 1) { ///< 我的关注
				AppConfig ac = AppConfig.getInstance();
	    		if (ac.hasWeiboAccountBinded()) {
    				Intent i = new Intent();
    				i.setClass(this, FollowActivity.class);
    				startActivity(i);
	    		} else {
	    			showDialog(bind_weibo_dlg_id);
	    		}
			} else if (position == 2) { ///< 我的作品
				AppConfig ac = AppConfig.getInstance();
	    		if (ac.hasWeiboAccountBinded()) {
    				Intent i = new Intent();
    				i.putExtra("homepage_user_id", ac.getUserId());
    				i.setClass(this, HomepageActivity.class);
    				startActivity(i);
	    		} else {
	    			showDialog(bind_weibo_dlg_id);
	    		}
			} else if (position == 3) { ///< 设置
				  Intent i = new Intent();
				  i.setClass(this, SettingActivity.class);
				  startActivityForResult(i, RequestCode_Refresh);
			} else if (position == 4) { ///< 意见反馈 
				UMFeedbackService.openUmengFeedbackSDK(this);
			}
		} else if (parent == main_hot_list) { ///< current is main hot list
	   		clickHotItem(position);
		}
	}
	
	/**
	 * Chooses the list by view id and starts at most one refresh task per list, showing the
	 * loading text. Views with other ids, such as the tour list, which has its own listener, are
	 * ignored.
	 */
	public void onRefresh(XListView view) {
		if (view == null)
			return;
		
		final int id = view.getId();
		if (id == R.id.home_hot_rank_list) {
			if (mainHotListRefresh == null) {
				content_loading.setVisibility(View.VISIBLE);
				mainHotListRefresh = new AsyncRefresh(AsyncRefresh.TypeHotList,
						AsyncRefresh.OperationRefresh);
				mainHotListRefresh.execute(0);
			}
		} else if (id == R.id.home_newest_list) {
			if (mainNewestListRefresh == null) {
				content_loading.setVisibility(View.VISIBLE);
				mainNewestListRefresh = new AsyncRefresh(AsyncRefresh.TypeNewestList,
		    			AsyncRefresh.OperationRefresh);
				mainNewestListRefresh.execute(0);
			}
		}
		
		
	}
	
	/**
	 * Only the newest list pages, and only while no refresh or load-more for it is running. The
	 * hot list has load-more disabled.
	 */
	public void onLoadMore(XListView view) {
		if (view.getId() == R.id.home_newest_list && mainNewestListRefresh == null) {
			mainNewestListRefresh = new AsyncRefresh(AsyncRefresh.TypeNewestList,
	    			AsyncRefresh.OperationLoadMore);
			mainNewestListRefresh.execute(0);
		}
	}
	
	/**
	 * Fetches a list for one type and operation off the UI thread. onPostExecute then applies the
	 * result to the matching list and clears its guard field so the next request can start.
	 */
	class AsyncRefresh extends AsyncTask<Integer, Integer, List<PanoBean> > {
		public AsyncRefresh(int type, int op) {
			doingType = type;
			doingOp = op;
		}
		
		public boolean doing = false;
		int doingType;
		public static final int TypeHotList = 0;
		public static final int TypeNewestList = 1;
		int doingOp;
		public static final int OperationInitData = 0; ///< just call doOp without add/clear list
		public static final int OperationRefresh = 1;
		public static final int OperationLoadMore = 2;
		@Override
		protected List<PanoBean> doInBackground(Integer... params) {			
			List<PanoBean> list = null;
			AppConfig ac = AppConfig.getInstance();
    		String userId = ac.getUserId();
			// The hot list is sorted by loveCount, highest first. Example: "12" against "abc"
			// keeps left at 12 when parsing right fails, so the first item sorts ahead. A failure
			// on lhs leaves both at 0, and the pair compares as equal.
			if(doingType == TypeHotList) {
				list = NetApiHelper.doHotlistOp(userId);
				if (list != null) {
					Collections.sort(list, new Comparator<PanoBean>() {
						public int compare(PanoBean lhs, PanoBean rhs) {
							int left = 0, right = 0;
							try {
								if (lhs.loveCount!= null)
									left = Integer.parseInt(lhs.loveCount);
								if (rhs.loveCount != null)
									right = Integer.parseInt(rhs.loveCount);
							} catch (NumberFormatException e) {
								
							}
							return right - left;
						}
						
					});
				}
				
			} else if (doingType == TypeNewestList) {
				// Refresh fetches the latest items. Every other operation, including
				// OperationInitData, fetches older items keyed by the adapter's latest list time.
				if (doingOp == OperationRefresh) {
					list = NetApiHelper.doNewestlistOp(userId);
				} else {
					list = NetApiHelper.doNewestlistPullLoad(main_newest_list_adapter.getListLatestTime());
				}
				
				if (list != null) {
					Collections.sort(list, new Comparator<PanoBean>() {
						public int compare(PanoBean lhs, PanoBean rhs) {
							long left = 0, right = 0;
							try {
								// A null or unparseable publishTime counts as 0, so such items
								// sort last in this newest-first order.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								if (lhs.publishTime!= null) {
									try {
										Date d = sdf.parse(lhs.publishTime);
										left = d.getTime();
									} catch (ParseException e) {}
								}
								if (rhs.publishTime != null) {
									try {
										Date d = sdf.parse(rhs.publishTime);
										right = d.getTime();
									} catch (ParseException e) {}
								}
							} catch (NumberFormatException e) {}
							// Compares the two values instead of subtracting them, because the
							// difference of two millisecond longs could overflow an int.
							return right > left ? 1 : (right < left ? -1 : 0);
						}
						
					});
				}
				
			}
			
			return list;
		}
		
		/**
		 * Shows a failure toast when the result is null, then updates the matching list. The hot
		 * list stops refreshing with a success flag that follows the result. The newest list
		 * always stops as successful, and keeps load-more on only while its adapter holds items. A
		 * null load-more result turns paging off.
		 */
		protected void onPostExecute(List<PanoBean> result) {
			content_loading.setVisibility(View.GONE);
			if (result == null) { ///< 本地错误
				Toast.makeText(MainActivity.this, 
    				R.string.refresh_failed, Toast.LENGTH_LONG).show();
			}
			if (doingType == TypeHotList) {
				if (doingOp == OperationRefresh) {
					if (result != null) {
						main_hot_list_adapter.setList(result);
						main_hot_list_adapter.notifyDataSetChanged();
					}
					main_hot_list.stopRefresh(result == null ? false : true);
				} else if (doingOp == OperationLoadMore) {
					main_hot_list.stopLoadMore(result == null ? false : true);
				}
				// Cleared only after the list is updated, so a new hot-list request cannot start
				// while this one's result is being applied.
				mainHotListRefresh = null;
			} else if (doingType == TypeNewestList) {
				if (doingOp == OperationRefresh) {
					main_newest_list.stopRefresh(true);
					if (result != null) {
						main_newest_list_adapter.setList(result);
						main_newest_list_adapter.notifyDataSetChanged();
					}
					if (main_newest_list_adapter.getCount() <= 0) {
						main_newest_list.setPullLoadEnable(false);
					} else {
						main_newest_list.setPullLoadEnable(true);
					}
				} else if (doingOp == OperationLoadMore) {
					if (result == null)  ///< 已经没有更多了
						main_newest_list.setPullLoadEnable(false);
					main_newest_list_adapter.insertList(result, false);
					main_newest_list.stopLoadMore(true); 
					main_newest_list_adapter.notifyDataSetChanged();
				}
				// Cleared last, so the newest list can refresh or page again once this result is
				// fully applied.
				mainNewestListRefresh = null;
			}
		}
	}
	
}
