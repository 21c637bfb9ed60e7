/*
 * Adapts a sorted list of "name:id" strings for a sectioned list: the constructor derives each
 * name's upper-case pinyin initial once, getView shows a header row where the initial changes, and
 * the SectionIndexer methods map the letters A-Z to positions and back through the same initials.
 */
package com.zaltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.zaltaria.utils.StringUtil;

import java.util.ArrayList;

/**
 * Province list of TourSearchActivity. Items are "name:id" strings sorted by pinyin; a row shows
 * the name under a letter header that starts each initial, and SideBar jumps by these initials.
 */
public class MyAdapter extends BaseAdapter implements SectionIndexer {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context mContext;
	private ArrayList<String> mList;
	// upper-case pinyin initial of each item's name
	private char[] initials;

	public MyAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		mList = list;
		// Built once from the list given here, so positions are only valid for a list that keeps
		// this size.
		initials = new char[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String py = StringUtil.cn2py(getName(i)).toUpperCase();
			// A name with no pinyin gets '#', which sorts below 'A' and so is never found by a
			// letter section.
			initials[i] = py.length() > 0 ? py.charAt(0) : '#';
		}
	}

	private String getName(int position) {
		// The text before the first ':', e.g. "Beijing:11" gives "Beijing".
		return mList.get(position).split(":")[0];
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_row, null);
		}
		TextView section = (TextView) convertView.findViewById(R.id.section);
		TextView name = (TextView) convertView.findViewById(R.id.textView);
		name.setText(getName(position));
		// Headers rely on the list being sorted, so equal initials sit together.
		if (position == 0 || initials[position - 1] != initials[position]) {
			section.setText(String.valueOf(initials[position]));
			section.setVisibility(View.VISIBLE);
		} else {
			section.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[LETTERS.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(LETTERS.charAt(i));
		}
		return sections;
	}

	/**
	 * The first item whose initial is this letter or a later one, -1 when there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < initials.length; i++) {
			// Initials A, A, D with section 2 ('C') return position 2, the first at or past C.
			if (initials[i] >= LETTERS.charAt(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// An initial outside A-Z, such as '#', maps to section 0.
		return Math.max(0, LETTERS.indexOf(initials[position]));
	}
}
