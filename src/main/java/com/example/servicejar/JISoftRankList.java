/*
 * Software variant of the rank-list bridge. It passes everything to JIRankListBase and reports
 * "soft" from getFlag, the same name TopActivity registers it under in the page.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;

/**
 * 软件排行榜的JavaScript接口
 */
public class JISoftRankList extends JIRankListBase {
	public JISoftRankList(Context context, Handler handler, DownloadManager manager, String isPackageManage) {
		super(context, handler, manager, isPackageManage);
	}

	@Override
	public String getFlag() {
		return "soft";
	}
}
