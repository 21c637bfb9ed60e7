/*
 * Callback receiving an item total and the count completed so far.
 */
package com.brarator.api;

public interface ProgressListener {
	void onProgress(int total, int current);
}
