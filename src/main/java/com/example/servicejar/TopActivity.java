/*
 * Shows the server's rank-list page in a WebView with JavaScript enabled. The game and soft
 * bridges share one Handler, one DownloadManager and the caller's isPackageManage extra. In
 * parallel it fetches the rank data and caches it under TOPCACHE_KEY, which the page reads through
 * getCacheDefaultData. If the page asks before this request completes, the cache still holds the
 * previous response or nothing.
 */
package com.example.servicejar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 排行榜页面：WebView加载服务器页面，并提供游戏与软件两个JavaScript接口
 */
public class TopActivity extends Activity {
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the launching intent has no such extra; it is passed to both bridges
		// unchanged.
		String isPackageManage = getIntent().getStringExtra("isPackageManage");
		Handler handler = new Handler();
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The names "game" and "soft" become global objects in the page's JavaScript and match
		// each bridge's getFlag.
		webView.addJavascriptInterface(new JIGameRankList(this, handler, manager, isPackageManage), "game");
		webView.addJavascriptInterface(new JISoftRankList(this, handler, manager, isPackageManage), "soft");
		setContentView(webView);

		// 更新排行榜数据缓存，页面通过getCacheDefaultData读取
		new FinalHttp().get(ServerApi.TOP_DATA_URL, ServerApi.PushAdApi.getAjaxParams(this), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				// The cast expects FinalHttp to deliver the body as a String; the cache is
				// overwritten only on success.
				ApiFactory.saveObject((String) t, ApiFactory.TOPCACHE_KEY, TopActivity.this);
			}
		});
		webView.loadUrl(ServerApi.TOP_PAGE_URL);
	}
}
