/*
 * Binds a list of PanoBean entries to rows that show the province and title, the love count, and a
 * preview image. setList only replaces the reference and does not notify, so the caller must
 * refresh the view. When a click listener is set, each row's image carries its position as a tag,
 * so the single listener can tell which row was tapped.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

import java.util.List;

public class MainHotListAdapter extends PreviewListAdapter {
	
	List<PanoBean> list;
	View.OnClickListener click;
	
	/**
	 * @param context
	 */
	public MainHotListAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * @param list
	 */
	public void setList(List<PanoBean> list){
		this.list = list;
	}
	
	/**
	 * @param l: click listener set on each item image.
	 */
	public void setClickAction(View.OnClickListener l){
		this.click = l;
	}
	
	@Override
	public int getCount() {
		// A list that was never set shows as empty rather than failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_hot_list_item, null);
		}
		
		//get item
		PanoBean bean = (PanoBean)getItem(position);

		//set name
		TextView text_view = (TextView)convertView.findViewById(R.id.main_hot_item_name);
		text_view.setText(bean.province+"  "+bean.title);

		//set number
		TextView number_text = (TextView)convertView.findViewById(R.id.main_hot_item_number);
		number_text.setText(bean.loveCount);

		//set image
		String preview_url = NetApiHelper.getPanoPreviewImageUrl(bean.publishPanoId);
		
		VisionImageView image = (VisionImageView)convertView.findViewById(R.id.main_hot_item_image);
		image.setMustFitHeight(true);
		
		if(click!=null){
			// The tag is set on every bind, so a recycled view always carries its current
			// position.
			image.setTag(position);
			image.setOnClickListener(click);
		}
		
		// Registered before the preview request, so a bitmap that arrives later goes to this view
		// even if it was recycled from another position.
		updateMaskImageMap(position, image);
		setPreviewImage(position, image, preview_url, true);

		return convertView;
	}
}
