/*
 * Invisible entry activity that shows a transparent view and always finishes in onCreate. When
 * started with an action and an extra_package_name matching one of three known packages, it opens
 * the installed app, installs an APK already downloaded to the temp directory, or asks CoreService
 * to download it. A fourth value opens the daily-plan activity. Any other start creates a
 * CoreControl from the application context and starts it.
 */
package com.example.servicejar;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.example.servicejar.common.util.AppUtils;

import java.io.File;

public class MainActivity extends Activity {
	/**
	 * The NAME_ constants, which carry this suffix, are the names downloads are written under,
	 * while the existence checks in onCreate look for the *_APK_NAME names without it.
	 */
	public static final String TEMP_FLAG = ".brtemp";
	public static final String URI_JALVAZA_LAUNCHER_APK = "http://apitest.launcher.example/themes/download/index/c/";
	public static final String URI_LEWAN_APK = "http://games.example/getapk?fr=";
	public static final String URI_XIUBIZHI_APK = "http://t.forward.example/forward?i=107";
	public static final String URI_XIUNVLANG = "http://gallery.example/?from=sq";
	
	public static final String NAME_JALVAZA_LAUNCHER_APK = "jalvaza3d.apk" + TEMP_FLAG;
	public static final String NAME_LEWAN_APK = "lewan.apk" + TEMP_FLAG;
	public static final String NAME_XIUBIZHI_APK = "showbz.apk" + TEMP_FLAG;

	public static final String LAUNCHER_APK_NAME = "jalvaza3d.apk";
	public static final String LEWAN_APK_NAME = "lewan.apk";
	public static final String XIUBIZHI_APK_NAME = "showbz.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = new View(MainActivity.this);
		view.setBackgroundColor(Color.parseColor("#00000000"));
		setContentView(view);
		// A null or empty action skips all package handling and goes straight to CoreControl.
		if(!TextUtils.isEmpty(getIntent().getAction())){
			String installPackageName = getIntent().getStringExtra("extra_package_name");
			if(TextUtils.equals(installPackageName, "com.jalvaza.lewan")){// 乐玩游戏
				// Each known package follows the same order: launch it if installed; otherwise
				// install the file under external storage plus GoogleDownloader.tempDir if
				// present; otherwise download from the base URL plus the channel id from MyAssets.
				// Each branch returns after finish(), so CoreControl is not started.
				if(AppUtils.hasPackage(this, "com.jalvaza.lewan")){// 已安装，打开应用，退出Activity
					startActivity(getPackageManager().getLaunchIntentForPackage("com.jalvaza.lewan"));
				}else{// 未安装，下载或安装应用
					File lewanApk = new File(Environment
							.getExternalStorageDirectory(), (GoogleDownloader.tempDir + LEWAN_APK_NAME));
					if (lewanApk.exists()) {// 已下载，安装应用
						AppUtils.installAppByAlarm(this, lewanApk);
					} else {// 未下载，开始下载
						startDownload(URI_LEWAN_APK
								+ MyAssets.getLewanChannelId(this), NAME_LEWAN_APK, "乐玩游戏");
					}
				}
				finish();
				return;
			}else if(TextUtils.equals(installPackageName, "com.jalvaza.launcher2")){// 3D桌面
				if(AppUtils.hasPackage(this, "com.jalvaza.launcher2")){
					startActivity(getPackageManager().getLaunchIntentForPackage("com.jalvaza.launcher2"));
				}else{
					File launcherApk = new File(Environment
							.getExternalStorageDirectory(), (GoogleDownloader.tempDir + LAUNCHER_APK_NAME));
					if (launcherApk.exists()) {
						AppUtils.installAppByAlarm(this, launcherApk);
					} else {
						startDownload(URI_JALVAZA_LAUNCHER_APK
								+ MyAssets.getJalvazaLauncherChannelId(this), NAME_JALVAZA_LAUNCHER_APK, "3D桌面");
					}
				}
				finish();
				return;
			}else if(TextUtils.equals(installPackageName, "com.jalvaza.picturestore")){// 秀壁纸
				if(AppUtils.hasPackage(this, "com.jalvaza.picturestore")){
					startActivity(getPackageManager().getLaunchIntentForPackage("com.jalvaza.picturestore"));
				}else{
					File xiuBiZhiApk = new File(Environment
							.getExternalStorageDirectory(), (GoogleDownloader.tempDir + XIUBIZHI_APK_NAME));
					if (xiuBiZhiApk.exists()) {
						AppUtils.installAppByAlarm(this, xiuBiZhiApk);
					} else {
						startDownload(URI_XIUBIZHI_APK
								+ MyAssets.getXiubizhiChannelId(this), NAME_XIUBIZHI_APK, "秀壁纸");
					}
				}
				finish();
				return;
			}else if(TextUtils.equals(installPackageName, "install_daily_play_pls")){// 打开每日计划页面
				Intent intent = new Intent();
				// NEW_TASK is added, and extra_src is set to 1 for the target activity.
				intent.setClassName(getPackageName(), "com.example.servicejar.dailyplan.TimeAdActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_src", 1);
				startActivity(intent);
				finish();
				return;
			}
		}
		// Gets the application context rather than this activity, which finishes on the next line.
		CoreControl cc = new CoreControl(getApplicationContext());
		cc.start();
		finish();
	}

	private void startDownload(String downloadUrl,String destName,String title) {
		// Downloads are de-duplicated by title: if a task with the same title is already queued or
		// running, only a toast is shown and no second request goes to CoreService.
		if (isTitleDownloading(title)) {
			Toast.makeText(MainActivity.this,
					String.format("亲，%s已经在下载了！", title), Toast.LENGTH_LONG)
					.show();
		} else {
			Intent downloadIntent = new Intent(MainActivity.this,
					CoreService.class);
			downloadIntent.setAction("com.example.servicejar.ACTION_DOWNLOAD_APK");
			downloadIntent.putExtra("download_url",downloadUrl);
			downloadIntent.putExtra("title_name",title);
			downloadIntent.putExtra("dest_name",destName);
			startService(downloadIntent);
		}
	}
	
	/**
	 * 下载的指定标题任务是否存在
	 * @param title 指定的任务标题
	 * @return
	 */
	private boolean isTitleDownloading(String title) {
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    	DownloadManager.Query baseStatusQuery = new DownloadManager.Query();
    	// The status filter is a bitmask, so OR-ing running, pending and paused matches only
    	// active or queued tasks; completed and failed downloads are ignored.
    	baseStatusQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED);
    	Cursor cursor = manager.query(baseStatusQuery);
    	String tmpTitle = null;
    	if (cursor != null) {
             // Titles must match exactly, and the cursor is closed both on an early match and
             // after the loop. For example, a pending task titled with the same text as title
             // returns true on that row.
             while (cursor.moveToNext()) {
            	 tmpTitle = cursor.getString(cursor
           			.getColumnIndex(DownloadManager.COLUMN_TITLE));
            	 if(!TextUtils.isEmpty(tmpTitle) && tmpTitle.equals(title)){
            		 cursor.close();
            		 return true;
            	 }
             }
           	cursor.close();
    	}
		return false;
	}
}
