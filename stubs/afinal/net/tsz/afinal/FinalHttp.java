/*
 * Stand-in for the afinal library's HTTP client (not served by Maven Central).
 * Only the members this project calls: a real HTTP GET off the main thread,
 * with the callbacks run on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params == null || params.getParamString().length() == 0)
			return url;
		return url + (url.contains("?") ? "&" : "?") + params.getParamString();
	}

	public void get(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(getUrlWithQueryString(url, params)).openConnection();
					final int code = conn.getResponseCode();
					if (code >= 300) {
						final String msg = conn.getResponseMessage();
						main.post(new Runnable() {
							public void run() {
								callBack.onFailure(new IOException("HTTP " + code), code, msg);
							}
						});
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					in.close();
					final String body = out.toString("UTF-8");
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.toString());
						}
					});
				}
			}
		}.start();
	}
}
