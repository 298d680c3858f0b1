/*
 * Stand-in for afinal's AjaxCallBack (afinal is not served on Maven Central): the callback of
 * FinalHttp, called on the main thread.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	/** Called with the reply body of a request answered with a 2xx status. */
	public void onSuccess(T t) {
	}

	/** Called when a request fails or is answered with another status (0 when none came). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
