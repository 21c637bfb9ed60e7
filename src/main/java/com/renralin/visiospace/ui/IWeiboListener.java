/*
 * Declares a single callback, onBindComplete, for implementers to be told when a binding finishes.
 */
package com.renralin.visiospace.ui;

public interface IWeiboListener {
	public void onBindComplete();
}
