/*
 * Shows one province's timeline of panoramas. onCreate parses the area JSON passed in the
 * launching Intent, fills a header with images looked up by province key through Provinces, and
 * binds a TimelineAdapter built from the area's pano count and name. Tapping an entry opens
 * DetailActivity with that panorama's JSON. When that screen returns DetailActivity's refresh
 * code, the adapter reloads its data. Analytics events are reported on create, resume and pause,
 * and the adapter is stopped on destroy.
 */
package com.renralin.visiospace.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.timeline.TimelineAdapter;
import com.renralin.visiospace.ui.timeline.TimelineView;
import com.renralin.visiospace.ui.web.beans.AreaSort;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class ProvinceActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra keys; ProvinceItemView.onClick fills both, with the province key and the
	 * AreaSort's string form.
	 */
	public static final String Bundle_Data_Circle_String_Key = "key_circle_string";
	public static final String Bundle_Data_Area_Sort_Key = "key_area_sort";
	/**
	 * Request code checked in onActivityResult so only results coming back from DetailActivity
	 * trigger a refresh.
	 */
	public static final int Request_Detail = 1000;
	TimelineView timeline_view;
	TimelineAdapter timeline_adapter;
	String province_key;
	AreaSort area;
	View header_view;
	ImageView province_image;
	ImageView province_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because the platform rejects window features once
		// content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		String area_str = getIntent().getStringExtra(Bundle_Data_Area_Sort_Key);
		// If the extra can't be parsed as JSON, the screen shows an error and closes; returning
		// here stops the rest of setup from running with a null area.
		try {
			area = new AreaSort(area_str);
		} catch (JSONException e) {
			Toast.makeText(this, R.string.province_parse_data_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		province_key = getIntent().getStringExtra(Bundle_Data_Circle_String_Key);
		setContentView(R.layout.province_layout);
		initTitleBar(area.circleName);
		
		timeline_view = (TimelineView)findViewById(R.id.province_timeline);
		// Inflated without a parent because addHeaderView below attaches it to the timeline.
		header_view = LayoutInflater.from(this).inflate(R.layout.province_timeline_header, null);
		province_image = (ImageView)header_view.findViewById(R.id.province_top_image);
		province_icon = (ImageView)header_view.findViewById(R.id.province_name_image);
		// Both ids are resolved by resource name from the province key.
		province_image.setImageResource(Provinces.getProvinceInnerDisplayImageId(this, province_key));
		province_icon.setImageResource(Provinces.getProvinceDisplayIconId(this, province_key));
		// The header is added before the adapter is set at the end of onCreate.
		timeline_view.addHeaderView(header_view);
		
		timeline_adapter = new TimelineAdapter(this, area.panoCount, area.circleName);
		timeline_adapter.setClickAction(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the position the adapter stored as the clicked view's tag, then follows
				// the same path as onItemClick.
				int position = (Integer)view.getTag();
				onClickItemView(position);
			}
		});
		
		// The loading text lives inside the header and is hidden once the adapter reports that its
		// data has loaded.
		final TextView loading_tv = (TextView)header_view.findViewById(R.id.empty_view);
		timeline_adapter.setOnDataLoadedListener(new TimelineAdapter.OnDataLoadedListener() {
			@Override
			public void onListDataLoaded() {
				loading_tv.setVisibility(View.GONE);
			}
		});
		timeline_view.setAdapter(timeline_adapter);
		
		// The raw area JSON string is sent as the event's label.
		MobclickAgent.onEvent(this, "view_province_list", area_str);
	}
	
	void onClickItemView(int position) {
		// Positions at or past getCount are ignored, and so are null items.
		ListAdapter adapter = timeline_adapter;
		if (position < adapter.getCount()) {
			PanoBean bean = (PanoBean)adapter.getItem(position);
			if (bean != null) {
				Intent i = new Intent();
				i.setClass(ProvinceActivity.this, DetailActivity.class);
				// The detail screen receives the panorama's original JSON, not the bean itself.
				i.putExtra("pano_json_string", bean.origin_json);
				startActivityForResult(i, Request_Detail);
			}	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code just goes to the superclass.
		if (requestCode == Request_Detail
				&& resultCode == DetailActivity.ResultCode_RefreshMainList) {
			timeline_adapter.refreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
     }
	
	@Override
    protected void onPause() {
		super.onPause();
       MobclickAgent.onPause(this);
    }
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// The adapter is still null when onCreate returned early after a parse error.
		if (timeline_adapter != null) {
			timeline_adapter.stopAdapter();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List-row clicks take the same route as clicks on the tagged item views.
		onClickItemView(position);
	}

	
}
