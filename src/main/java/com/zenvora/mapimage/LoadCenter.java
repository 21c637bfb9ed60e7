/*
 * Runs keyed loads on AsyncTask: the listener's background method produces a result off the main
 * thread, and loaded receives it on completion. loadingList holds the keys in flight, so a
 * repeated pushLoad for the same key is ignored until that load finishes. With a null listener,
 * nothing is produced or reported.
 */
package com.zenvora.mapimage;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/*
 * 有keys,分类管理的后台交换数据的类
 */
public class LoadCenter<T> {
	private List<String> loadingList;// 正在载入中的key

	public LoadCenter(LoadListener<T> listener) {
		loadingList = new ArrayList<String>();
		this.listener = listener;
	}
	// 异步加载工作
	class AsyncLoad extends AsyncTask<String, Integer, T> {
		private String key;

		public AsyncLoad(String key) {
			this.key = key;
		}

		@Override
		protected T doInBackground(String... params) {
			return listener != null ? listener.background(key) : null;
		}

		@Override
		protected void onPostExecute(T result) {
			// The key is removed before notifying, so loaded may push the same key again.
			loadingList.remove(key);
			if (listener != null) {
				listener.loaded(key, result);
			}
		}
	}

	public interface LoadListener<T> {
		// 实际的背后工作
		public T background(String key);

		// 工作结果
		public void loaded(String key, T result);
	}

	private LoadListener<T> listener;
	private LoadCenter<T>.AsyncLoad mAsyncLoad = null;

	public void pushLoad(String value) {
		if (!loadingList.contains(value)) {
			loadingList.add(value);
			mAsyncLoad = new AsyncLoad(value);
			mAsyncLoad.execute();
		}
	}
}
