/*
 * Lists every PushAd stored in the database. On a tap, it starts the service intent that
 * PushManager builds for that ad. The list loaded in onCreate backs both the adapter and the click
 * handler, so positions line up.
 */
package com.example.servicejar.dailyplan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.servicejar.AdController;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.push.PushManager;

import java.util.List;

/**
 * 每日计划：列出已保存的推送广告，点击后像推送通知一样下载
 */
public class TimeAdActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<PushAd> ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads on the main thread with a fresh session each time the activity is created; ads
		// saved later appear only on the next creation.
		ads = AdController.getDaoMaster(this).newSession().getPushAdDao().loadAll();
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<PushAd>(this, android.R.layout.simple_list_item_1, ads));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list that was given to the adapter.
		startService(PushManager.getDownloadIntent(this, ads.get(position)));
	}
}
