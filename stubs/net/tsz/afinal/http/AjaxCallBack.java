// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), old form with onFailure(Throwable, String): FinalHttp calls it on the main thread.
package net.tsz.afinal.http;

/**
 * onStart, then (for downloads) onLoading(total, current), then onSuccess(result) or
 * onFailure(error, message); the message is never null. The result is the reply body for get and
 * post, and the saved File for download.
 */
public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
