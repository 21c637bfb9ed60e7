/*
 * Shows each PointBean of the given list as one activity_point_item row with its point_name. The
 * list is held, not copied, so changes to it appear after notifyDataSetChanged.
 */
package com.zaltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.evlato.bean.PointBean;

import java.util.List;

/**
 * Point list of PointActivity: one row with the point's name per point.
 */
public class PointAdapter extends BaseAdapter {
	private Context mContext;
	private List<PointBean> mList;

	public PointAdapter(Context context, List<PointBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the row root's own layout_ attributes are ignored; a
			// recycled row is reused and only its text is reset.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_point_item, null);
		}
		((TextView) convertView.findViewById(R.id.tvPointDes)).setText(mList.get(position).getPoint_name());
		return convertView;
	}
}
