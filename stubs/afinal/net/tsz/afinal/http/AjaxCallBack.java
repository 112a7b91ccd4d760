/*
 * Stand-in for the afinal library's request callback (not served by Maven Central).
 * Every callback is run on the main thread; each does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack {
	public void onStart() {
	}

	public void onSuccess(Object t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
