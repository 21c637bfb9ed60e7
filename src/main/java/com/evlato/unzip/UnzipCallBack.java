package com.evlato.unzip;

/**
 * 回调接口，用于更新界面
 */
public interface UnzipCallBack {
	/**
	 * Reports progress as a count of total during unzipping.
	 */
	public void run(int total,int count);
}
