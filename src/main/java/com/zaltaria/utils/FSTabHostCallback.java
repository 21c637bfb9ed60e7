/*
 * Listener that an FSTabHost item is added with.
 */
package com.zaltaria.utils;

public interface FSTabHostCallback {
	/**
	 * Called on each tab when any tab is selected: true for the selected one, false for the others.
	 */
	public void onChange(boolean visible);
}
