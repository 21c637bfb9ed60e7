/*
 * Shows a grid of category tiles and opens ClassifyListActivity for the tapped one. The
 * constructor starts four JSON requests, and their parsed ClassifyBeans are all added to one list.
 * getCount stays 0 until one request succeeds. The tile at hot_position opens the hot list without
 * an id. Every other tile finds its id by matching its name against ClassifyBean.classifyName. If
 * no id is found, the tap starts a new load round unless one is still running. name_array and
 * drawable_array are parallel and indexed by grid position.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.ClassifyBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 核心页面的功能集的adapter;
 *  该Adapter需要知道其位于哪一个Activity的上下文;
 */
public class MainFeatureGridAdapter extends PreviewListAdapter implements
		AdapterView.OnItemClickListener{
	
	/**
	 * Only Loading and LoadedSuccess block loadFeatureClassify, so both None and LoadedFailed
	 * allow a retry.
	 */
	private static final int ClassifyLoadState_None = 0;
	private static final int ClassifyLoadState_Loading = 1;
	private static final int ClassifyLoadState_LoadedSuccess = 2;
	private static final int ClassifyLoadState_LoadedFailed = 3;

	/**
	 * Both arrays have 24 entries in the same order: getView takes the image from here, and
	 * onItemClick and getItemClassifyId take the name at the same index.
	 */
	private static final int [] drawable_array = new int[]{R.drawable.redupaihang,R.drawable.bowuguan,R.drawable.dongwuyuan,
		R.drawable.gongyuan,R.drawable.guangchang,R.drawable.gucheng,R.drawable.guzhen,R.drawable.jiejing,R.drawable.jinianguan,
		R.drawable.jiudian,R.drawable.lingmu,R.drawable.lishi,R.drawable.renwu,R.drawable.shangchang,R.drawable.shanshui,R.drawable.simiao,
		R.drawable.tianyuan,R.drawable.tushuguan,
		R.drawable.xiandai,R.drawable.xuexiao,R.drawable.yuanlin,R.drawable.zhanguan,R.drawable.zhiwuyuan,
		R.drawable.qita};
	
	/**
	 * These strings are also the keys matched against ClassifyBean.classifyName. Index 0 is the
	 * hot-list tile.
	 */
	private static final String [] name_array = new String[]{"热度排行","博物馆","动物园", 
			"公园","广场","古城","古镇","街景","纪念馆",
			"酒店","陵墓","历史","人物","商场","山水","寺庙",
			"田园","图书馆","现代","学校","园林","展馆","植物园",
			"其他",
	};

	private static final String TAG = MainFeatureGridAdapter.class
			.getSimpleName();

	private int classify_loading_state = ClassifyLoadState_None;

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @param context
	 */
	public MainFeatureGridAdapter(Context context) {
		super(context, 0);
		classify_loading_state = ClassifyLoadState_None;
		
		// The list must exist before loadFeatureClassify runs, because the response callbacks
		// append to it.
		classifyBeans = new ArrayList<ClassifyBean>();
		
		loadFeatureClassify();
	}

	/**
	 * 0 points at name_array[0], the hot-ranking tile, which needs no classify id.
	 */
	int hot_position =0;//记录热度排行显示在第几个位置;
	
	/**
	 * Appends every parseable object of the JSON array response to classifyBeans. All four
	 * requests from loadFeatureClassify write the same state field: one success makes it a
	 * success, which a later failure leaves.
	 */
	private boolean loadClassify(String url_Address){
		Log.d(TAG, url_Address);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url_Address, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONArray response) {
						if (response == null) {
							return;
						}
						Log.d(TAG, "ok");
						for (int i = 0; i < response.length(); i++) {
							JSONObject obj = response.optJSONObject(i);
							ClassifyBean classifyBean = ClassifyBean.parseClassifyBeans(obj);
							if(classifyBean!=null){
								classifyBeans.add(classifyBean);
							}
							
						}

						classify_loading_state = ClassifyLoadState_LoadedSuccess;
						
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						Log.d(TAG, " " + errorResponse + " " + String.valueOf(errorResponse));
						// A list that loaded before keeps the grid and its ids.
						if(classify_loading_state != ClassifyLoadState_LoadedSuccess){
							classify_loading_state = ClassifyLoadState_LoadedFailed;
						}
						
						// Shown once per failed request, so one round can show up to four toasts.
						Toast.makeText(mContext, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
					}

				});
		// Returns as soon as the request is issued, before any outcome is known.
		return true;
	}
	
	List<ClassifyBean> classifyBeans ;
	public void loadFeatureClassify(){
		
		if(classify_loading_state == ClassifyLoadState_Loading || classify_loading_state== ClassifyLoadState_LoadedSuccess){
			return;
		}
		
		// Set before the requests go out, so a tap during loading reaches showWait instead of
		// starting a second round.
		classify_loading_state = ClassifyLoadState_Loading;
		
		//访问热度排行
		String url_address = NetApiHelper.featureDayHot(null);
		
		loadClassify(url_address);
		
		url_address = NetApiHelper.featureDayComment(null);
		
		loadClassify(url_address);
		
		url_address = NetApiHelper.featureDayRecommend(null);
		
		loadClassify(url_address);
		
		//访问其他所有的分类
		url_address = NetApiHelper.featureClassify(null);
		
		loadClassify(url_address);
		
	}

	void showWait(){
		
	}
	/*
	 * extras: show_hot_list: 显示热点列表 classify_name : 分类名称 classify_id: 分类ID
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Checked first, so the hot tile works even when no ids have loaded.
		if(position==hot_position){
			//显示热点列表
			Intent i =new Intent();
			i.setClass(mContext, ClassifyListActivity.class);
			i.putExtra("show_hot_list", true);
			i.putExtra("classify_name", name_array[position]);
			mContext.startActivity(i);
			
		}else{
			String classify_id = getItemClassifyId(position);
			
			if(classify_id==null){
				// showWait has an empty body, so a tap while loading has no visible effect.
				if(classify_loading_state==ClassifyLoadState_Loading){
					showWait();
				}else{
					loadFeatureClassify();
				}
				return;
			}
			
			Intent i =new Intent();
			i.setClass(mContext, ClassifyListActivity.class);
			i.putExtra("classify_id", classify_id);
			i.putExtra("classify_name", name_array[position]);
			mContext.startActivity(i);
			
		}
	}
	
	String getItemClassifyId(int position){
		// Returns null outside LoadedSuccess. Otherwise the first bean whose classifyName matches
		// wins; for example, position 1 gives "博物馆" and returns that bean's id.
		if(classify_loading_state==ClassifyLoadState_LoadedSuccess){
			int count = classifyBeans.size();
			String item_name = name_array[position];
			for (int i = 0; i < count; i++) {
				ClassifyBean bean = classifyBeans.get(i);
				if(bean!=null){
					if(bean.classifyName.equals(item_name)){
						return bean.id;
					}
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		// While this is 0 no tiles are bound, so a tap can only come after some request has
		// succeeded.
		return (classify_loading_state == ClassifyLoadState_LoadedSuccess )?name_array.length:0;
	}

	@Override
	public Object getItem(int position) {
		return name_array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	int getDrawableResourceId(int position) {
		return drawable_array[position];
	}

	/*
	 * current position drawable value
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are reused; the layout root must be a GridSquareImageView, since it is cast to one
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.feature_grid_item, null);
		}
		
		GridSquareImageView image_view = (GridSquareImageView) convertView;
		image_view.setImageResource(getDrawableResourceId(position));
		return convertView;
	}
}
