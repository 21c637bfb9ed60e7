/*
 * addItem only registers a tab and its click listener; nothing is shown or hidden until the first
 * setSelect, so one tab should be selected after adding them. setSelect walks every item; a tab
 * that was never added hides all contents and leaves mCurItem as it was.
 */
package com.zaltaria.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over contents that share one place: selecting a tab (by tap or setSelect) shows its content,
 * hides the others and gives each tab its selected (down) or unselected (up) background.
 */
public class FSTabHost {
	private List<Item> mItems = new ArrayList<Item>();
	private Item mCurItem;

	private static class Item {
		View tab;
		View content;
		int upRes;
		int downRes;
		FSTabHostCallback callback;
	}

	public void addItem(View tab, View content, int upRes, int downRes, FSTabHostCallback callback) {
		Item item = new Item();
		item.tab = tab;
		item.content = content;
		item.upRes = upRes;
		item.downRes = downRes;
		item.callback = callback;
		mItems.add(item);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(v);
			}
		});
	}

	public void setSelect(View tab) {
		for (Item item : mItems) {
			boolean selected = item.tab == tab;
			if (selected) {
				mCurItem = item;
			}
			item.content.setVisibility(selected ? View.VISIBLE : View.GONE);
			item.tab.setBackgroundResource(selected ? item.downRes : item.upRes);
			// Every item's callback is called, so none may be null.
			item.callback.onChange(selected);
		}
	}

	/**
	 * The id of the selected tab's view, View.NO_ID before any selection.
	 */
	public int getCurID() {
		return mCurItem == null ? View.NO_ID : mCurItem.tab.getId();
	}
}
