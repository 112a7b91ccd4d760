/*
 * Game variant of the rank-list bridge. It passes everything to JIRankListBase and reports "game"
 * from getFlag, the same name TopActivity registers it under in the page.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;

/**
 * 游戏排行榜的JavaScript接口
 */
public class JIGameRankList extends JIRankListBase {
	public JIGameRankList(Context context, Handler handler, DownloadManager manager, String isPackageManage) {
		super(context, handler, manager, isPackageManage);
	}

	@Override
	public String getFlag() {
		return "game";
	}
}
