/*
 * Thin entry point that starts CoreService with an intent that has no action, so the service runs
 * its default branch.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;

/**
 * 启动核心服务
 */
public class CoreControl {
	private Context mContext;

	public CoreControl(Context context) {
		mContext = context;
	}

	public void start() {
		mContext.startService(new Intent(mContext, CoreService.class));
	}
}
