/*
 * Supplies the rows of a fixed sidebar menu, each built from an icon and a text resource looked up
 * by position in two parallel arrays. The row count comes from the string array. A row whose
 * position has no entry in the icon array hides its image and indents its text instead.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.visiospace.R;

public class SideBarListAdapter extends BaseAdapter {
	Context mContext;

	int[] drawable_ids = new int[] { R.drawable.sidebar_home_back,
			R.drawable.sidebar_follow_list, 
			R.drawable.sidebar_personal_page,
			R.drawable.sidebar_setting,
			R.drawable.sidebar_praise
			};
	int[] string_ids = new int[] { R.string.sidebar_home_back,
			R.string.sidebar_follow_list, 
			R.string.sidebar_personal_page,
			R.string.sidebar_setting,
			R.string.sidebar_contact_us
			};

	/**
	 * The count follows string_ids; with both arrays holding five entries, every row currently
	 * gets an icon.
	 */
	final int listitem_count = string_ids.length;

	public SideBarListAdapter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public int getCount() {
		return listitem_count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are provided; callers identify a row by its position or id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sidebar_list_item, null);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.sidebar_list_item_image);
		TextView textView = (TextView) convertView
				.findViewById(R.id.sidebar_list_item_text);

		int paddingLeft = 0;
		// With the current arrays, positions 0 to 4 all take this branch: the icon is shown and
		// the left padding stays 0.
		if (position < drawable_ids.length) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(drawable_ids[position]);
			mContext.getResources().getDimension(
					R.dimen.sidebar_text_normal_textsize);
		} else {
			imageView.setVisibility(View.GONE);
			paddingLeft = (int)mContext.getResources().getDimension(
					R.dimen.sidebar_no_img_text_padding_left);
			mContext.getResources().getDimension(
					R.dimen.sidebar_text_no_img_textsize);
		}
		// Padding is set on every bind because a recycled convertView may come from a row that
		// used the no-image indent.
		textView.setPadding(paddingLeft, 0, 0, 0);
		textView.setText(string_ids[position]);
		return convertView;
	}

}
