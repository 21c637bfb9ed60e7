/*
 * Binds a list of DownloadTourBean to down_tour_item views, showing each tour's name and the total
 * size of its folder under MyConstants.RES. removeMode decides, on each bind, whether the remove
 * button shows; a click deletes the folder, drops the bean from the shared list and refreshes the
 * grid.
 */
package com.zaltaria.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.qy.util.FSUtil;
import com.zaltaria.beans.DownloadTourBean;
import com.zaltaria.utils.MyConstants;

import java.io.File;
import java.util.List;

/**
 * Grid of the downloaded tours (MyDownloadTourActivity): name and size of each tour folder. In
 * remove mode each item shows a remove button that deletes the folder and the item.
 */
public class DownloadTourAdapter extends BaseAdapter {
	/**
	 * Read in getView, so a change shows only once rows are bound again.
	 */
	public boolean removeMode = false;
	private Context mContext;
	private List<DownloadTourBean> mList;

	public DownloadTourAdapter(Context context, List<DownloadTourBean> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.down_tour_item, null);
		}
		DownloadTourBean bean = mList.get(position);
		// the tour folder is named by the tour's pinyin name, as MyDownloadTourActivity opens it
		final File dir = new File(MyConstants.RES + bean.name_pinyin);
		((TextView) convertView.findViewById(R.id.tvTourTitle)).setText(bean.name);
		((TextView) convertView.findViewById(R.id.tvFileSize)).setText(Formatter.formatFileSize(mContext, sizeOf(dir)));
		View btnRemove = convertView.findViewById(R.id.btnRemove);
		btnRemove.setVisibility(removeMode ? View.VISIBLE : View.GONE);
		// The tag carries the bean so the click removes that object from mList; the listener is
		// set again on every bind because recycled views move between positions.
		btnRemove.setTag(bean);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FSUtil.DeleteFolder(dir.getPath());
				mList.remove(v.getTag());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private static long sizeOf(File file) {
		File[] files = file.listFiles();
		// listFiles() is null for a plain file, and also for a missing folder, whose length() is
		// 0; folders sum their entries recursively.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += sizeOf(f);
		}
		return size;
	}
}
