/*
 * Decides when and which push ad to show and posts it as an ongoing notification. It also posts a
 * second ongoing notification listing downloaded but uninstalled APKs. A single instance keeps a
 * static context and a BasePolicy that walks the ads stored through PushAdDao. displayAd fills the
 * policy from the database, or requests a fresh list when none is stored or the policy has reached
 * its end. That request is asynchronous: AdListCallback stores the result, resets the policy and
 * calls displayAd again.
 */
package com.example.servicejar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.example.servicejar.AdConfig;
import com.example.servicejar.AdController;
import com.example.servicejar.CoreService;
import com.example.servicejar.MyAssets;
import com.example.servicejar.ServerApi;
import com.example.servicejar.TopActivity;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.dao.greendao.PushAdDao;
import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.DownloadedFile;
import com.example.servicejar.common.util.FileUtils;
import com.example.servicejar.common.util.ImageUtil;
import com.example.servicejar.common.util.NetUtils;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 推送广告管理类
 */
public class PushManager {
	static final String TAG = PushManager.class.getSimpleName();
	static Context mContext = null;
	private static PushManager instance = null;

	BasePolicy policy = null;

	private PushManager(Context context) {
		mContext = context;
		policy = new TraversePolicy();
	}

	/**
	 * 获取单例
	 */
	public static PushManager getInstance(Context context) {
		// Later calls keep the existing instance and policy but replace the static context with
		// the one passed in, which every other method then uses.
		if (instance == null)
			instance = new PushManager(context);
		else
			mContext = context;
		return instance;
	}

	/**
	 * 数据库中是否有该包名的广告
	 */
	public static boolean hasAd(Context context, String packageName) {
		// Scans every stored ad linearly; an empty table gives false.
		List ads = AdController.getDaoMaster(context).newSession().getPushAdDao().loadAll();
		if (ads != null && ads.size() > 0) {
			for (Iterator iter = ads.iterator(); iter.hasNext();) {
				if (((PushAd) iter.next()).getPackageName().equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public void setPolicy(BasePolicy policy) {
		this.policy = policy;

		// 及时更新线策略的广告数据
		PushAdDao pushDao = AdController.getDaoMaster(mContext).newSession().getPushAdDao();
		// The new policy is seeded from the database at once; with no stored ads, reset ignores
		// the empty list and the policy stays empty until displayAd fills it.
		this.policy.reset(pushDao.loadAll());
	}

	/**
	 * 是否有广告
	 */
	public boolean hasAds() {
		PushAdDao pushDao = AdController.getDaoMaster(mContext).newSession().getPushAdDao();
		return pushDao != null && pushDao.loadAll().size() > 0;
	}

	/**
	 * 展示广告
	 */
	public void displayAd() {
		// With no network, nothing is shown or fetched.
		if (!NetUtils.isAvalible(mContext)) {
			return;// 这里网络不好，先不更新广告
		}

		// 先判断广告是不是关闭了
		if (!AdConfig.isPushAdEnable(mContext)) {
			cancelPushAdNoti(mContext);
			return;
		}

		// Refill order: the policy first, then the database, and only when both are empty the
		// remote list, whose callback calls displayAd again.
		if (!policy.hasAds()) {
			if (!hasAds())// 数据库没有广告，更新数据库
			{
				updatePushAdList();
				return;
			} else {
				PushAdDao pushDao = AdController.getDaoMaster(mContext).newSession().getPushAdDao();
				policy.reset(pushDao.loadAll());
			}
		}

		// Once the traversal has reached the last ad, a new list is requested instead of showing
		// another ad; the callback's reset moves the cursor back before the first ad.
		if (policy.isEnd()) {
			// 重新更新广告列表
			updatePushAdList();
			return;
		}

		// 跳过已安装或已下载的apk
		PushAd shownAd = null;
		// Advances until an ad is found whose package is neither installed nor already downloaded;
		// both kinds are skipped. If every remaining ad is skipped, the loop stops at the end of
		// the list and nothing is posted. The next call then requests a new list.
		while (!policy.isEnd()) {
			PushAd currAd = policy.next();

			if (AppUtils.hasPackage(mContext, currAd.getPackageName())) {
				SLog.d("PushPolicy", "apk已经安装了 currAd == " + currAd.getName());
			} else {
				if (DownloadHelper.hasApkDownloaded(mContext, currAd.getPackageName())) {
					SLog.d("PushPolicy", "apk 已经下载了 currAd == " + currAd.getName());
					continue;
				} else {
					shownAd = currAd;
					break;
				}
			}
		}
		if (shownAd != null) {
			showAdNotification(mContext, shownAd);
		

		}
	}

	static final String ACTION_DOWNLOAD_APK = "com.example.servicejar.ACTION_DOWNLOAD_APK";

	public static void cancelPushAdNoti(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(28);
	}

	/**
	 * 显示广告到通知栏
	 */
	private static void showAdNotification(final Context context, PushAd pushAd) {
		if (pushAd == null) {
			Log.w(TAG, "displayAd :  null ad");
			return;
		}

		// 显示到通知栏，注册到下载
		int layoutId = context.getResources().getIdentifier("cs_notification_push", "layout",
				context.getPackageName());
		// Layout, view ids and drawables are looked up by name in the host package at run time, so
		// the host app must contain them; getIdentifier returns 0 for a missing name.
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), layoutId);
		String imagePath = FileManager.getImageCachePath(context) + FileManager.parseNameOf(pushAd.getIconUrl());
		// Reads the icon AdListCallback downloaded; if it is missing or cannot be decoded, the
		// bundled install icon is used instead.
		Bitmap bmp = ImageUtil.parseBitmap(imagePath);

		int imageViewIconId = mContext.getResources().getIdentifier("image", "id", mContext.getPackageName());
		if (bmp == null) {
			int defaultIconId = mContext.getResources().getIdentifier("cs_install_app_icon", "drawable",
					mContext.getPackageName());
			bmp = BitmapFactory.decodeResource(context.getResources(), defaultIconId);
		}
		mRemoteViews.setImageViewBitmap(imageViewIconId, bmp);

		mRemoteViews.setTextViewText(
				mContext.getResources().getIdentifier("tvTitle", "id", mContext.getPackageName()), pushAd.getName());
		mRemoteViews.setTextViewText(
				mContext.getResources().getIdentifier("tvContent", "id", mContext.getPackageName()),
				pushAd.getDescription());

		Intent it = getDownloadIntent(context, pushAd);

		// A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of an earlier ad's intent.
		int requestCode = new Random().nextInt();
		PendingIntent contentIntent = PendingIntent.getService(context, requestCode, it,
				PendingIntent.FLAG_UPDATE_CURRENT);

		int iconId = mContext.getResources().getIdentifier("cs_install_app_icon", "drawable", mContext.getPackageName());

		// 定义一个Notification对象
		Notification n = new Notification(iconId, pushAd.getName(), System.currentTimeMillis());
		n.setLatestEventInfo(context, pushAd.getName(), pushAd.getDescription(), contentIntent);
		// Assigned after setLatestEventInfo, which also sets contentView, so the custom layout
		// replaces the standard one.
		n.contentView = mRemoteViews;
		// FLAG_NO_CLEAR keeps clear-all from removing it; it stays until cancelPushAdNoti or the
		// next notify with the same id.
		n.flags |= Notification.FLAG_NO_CLEAR;

		if(Build.VERSION.SDK_INT>=16){
			// The priority field exists only from API 16.
			n.priority = Notification.PRIORITY_HIGH;
		}
		
		// 广告展示的通知栏id定义28
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.notify(28, n);

		// 统计
		ServerApi.PushAdApi.tongji(mContext, 36, pushAd.getPackageName());
	}

	/**
	 * 下载广告应用的服务Intent
	 */
	public static Intent getDownloadIntent(Context context, PushAd pushAd) {
		// Tapping starts CoreService with ACTION_DOWNLOAD_APK. The URL is built from the ad id,
		// and the destination name from the package name with the _push suffix.
		Intent it = new Intent(context, CoreService.class);
		it.setAction(ACTION_DOWNLOAD_APK);
		it.putExtra("download_url", ServerApi.PushAdApi.getAppDownloadUrl(context, pushAd.getAdId()));
		it.putExtra("flag", 2);

		String title = pushAd.getName();
		String destFileName = DownloadHelper.makeDownloadFileTempName("_push", pushAd.getPackageName());
		it.putExtra("title_name", title);
		it.putExtra("dest_name", destFileName);
		return it;
	}

	private void bindApkIcon(RemoteViews mRemoteViews, int rid, String apkPath) {
		File f = new File(apkPath);
		if (f != null && f.exists()) {
			PackageInfo packageInfo = AppUtils.getApkPackageInfo(mContext, f.getAbsolutePath());
			if (packageInfo != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				PackageManager pm = mContext.getPackageManager();
				// Pointing sourceDir and publicSourceDir at the archive lets the package manager
				// load the label and icon from the APK file itself.
				appInfo.sourceDir = f.getAbsolutePath();
				appInfo.publicSourceDir = f.getAbsolutePath();

				String appTitle = pm.getApplicationLabel(appInfo).toString();
				Drawable appIcon = appInfo.loadIcon(pm);

				mRemoteViews.setImageViewBitmap(rid, ImageUtil.drawable2Bitmap(appIcon));
				mRemoteViews.setViewVisibility(rid, View.VISIBLE);
			}
		}
	}

	private void bindAppIcons(RemoteViews mRemoteViews, List pddingInstallList) {
		Resources resources = mContext.getResources();
		// Nine icon slots; pending files after the ninth are not shown.
		int[] ivAppIds = { resources.getIdentifier("ivApp1", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp2", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp3", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp4", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp5", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp6", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp7", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp8", "id", mContext.getPackageName()),
				resources.getIdentifier("ivApp9", "id", mContext.getPackageName()) };

		int index = 0;
		if (pddingInstallList != null && pddingInstallList.size() > 0) {
			for (Iterator iter = pddingInstallList.iterator(); iter.hasNext();) {
				DownloadedFile element = (DownloadedFile) iter.next();
				String absPath = element.getAbsFilename();

				if (index < ivAppIds.length) {
					bindApkIcon(mRemoteViews, ivAppIds[index], absPath);
					index++;
				} else
					break;
			}
		}
		// Slots without a file are hidden; three pending files, for example, fill ivApp1 to ivApp3
		// and hide ivApp4 to ivApp9.
		if (index < ivAppIds.length) {
			for (int i = index; i < ivAppIds.length; i++) {
				mRemoteViews.setViewVisibility(ivAppIds[i], View.GONE);
			}

		}
	}

	public void updateInstallationNotification(Context context) {
		// Every early exit cancels notification 27, so a stale install reminder disappears when
		// the switch is off, the network is down or nothing is pending.
		if (!AdConfig.isInstallNotiEnable(context)) {
			// 关闭
			cancelInstallAppNoti();
			SLog.d("PushAd", "通知栏开关总开关关闭");
			return;
		}

		if (!NetUtils.isAvalible(mContext)) {
			cancelInstallAppNoti();
			SLog.d("PushAd", "通知栏网络没连接");
			return;

		}

		List pddingInstallList = DownloadHelper.getPenddingInstallList(context);
		if (pddingInstallList == null || pddingInstallList.size() == 0) {
			cancelInstallAppNoti();
			SLog.d("PushAd", "没有待安装的app");
			return;
		}
		int count = pddingInstallList.size();
		long totalSize = getTotalFileSize(pddingInstallList);

		// The count is concatenated into the pattern, and only %s is filled with the formatted
		// total size.
		String title = String.format(count + "款游戏已下载，安装释放%s空间",
				FileUtils.formatSizeM(totalSize));

		int layoutId = context.getResources().getIdentifier("cs_notification_loaded_app", "layout",
				context.getPackageName());
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), layoutId);

		try {
			Bitmap bmp = MyAssets.getDrawableBitmap(mContext, "CoreTop/noti_loaded_app.png");
			// Scaled to 48x48; an IOException while reading the asset leaves the layout's own
			// image in place.
			bmp = ImageUtil.resizeBitmap(mContext, bmp, 48, 48, true);

			int imageViewIconId = context.getResources().getIdentifier("image", "id", context.getPackageName());
			mRemoteViews.setImageViewBitmap(imageViewIconId, bmp);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mRemoteViews.setTextViewText(
				context.getResources().getIdentifier("tvTitle", "id", context.getPackageName()),
				title);

		// 设置图标
		bindAppIcons(mRemoteViews, pddingInstallList);

		Intent it;
		// A single pending file opens the system installer on that APK directly; several open
		// TopActivity with the isPackageManage extra.
		if (count == 1) {
			it = new Intent();
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setAction(Intent.ACTION_VIEW);
			String absPath = new File(((DownloadedFile) pddingInstallList.get(0)).getAbsFilename())
					.getAbsolutePath();
			it.setDataAndType(Uri.parse("file://" + absPath), "application/vnd.android.package-archive");
		} else {
			it = new Intent(context, TopActivity.class);
			it.putExtra("isPackageManage", "yes");
		}
		// setFlags replaces the flag added above with NEW_TASK plus CLEAR_TASK for both branches.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each update reuse one PendingIntent and
		// replace its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

		int iconId = context.getResources().getIdentifier("cs_p_ad_icon", "drawable", context.getPackageName());

		// 定义一个Notification对象
		Notification n = new Notification(iconId, "", System.currentTimeMillis());
		n.setLatestEventInfo(context,
				title,
				"", contentIntent);

		if(Build.VERSION.SDK_INT>=16){
			n.priority = Notification.PRIORITY_HIGH;
		}
		
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.contentView = mRemoteViews;
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.notify(27, n);
	}

	private long getTotalFileSize(List pddingInstallList) {
		// Sums the sizes of entries that exist as regular files; missing files add nothing, so the
		// total can be 0.
		long size = 0;
		if (pddingInstallList == null || pddingInstallList.size() <= 0)
			return size;
		for (Iterator iter = pddingInstallList.iterator(); iter.hasNext();) {
			DownloadedFile element = (DownloadedFile) iter.next();
			String absFilePath = element.getFileName();

			File f = new File(absFilePath);
			if (f != null && f.exists() && f.isFile()) {
				size += f.length();
			}
		}
		return size;
	}

	public void cancelInstallAppNoti() {
		NotificationManager mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(27);
	}

	public void onDisable() {
		cancelPushAdNoti(mContext);
	}

	public void updatePushAdList() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = ServerApi.PushAdApi.getAjaxParams(mContext);
		// The URL is logged before the p parameter is added, so the log omits it.
		SLog.e("Url", FinalHttp.getUrlWithQueryString("http://ads.example/client/spiritnotify/recommend", params));

		params.put("p", mContext.getPackageName());
		// Returns at once; AdListCallback handles the response.
		fh.get("http://ads.example/client/spiritnotify/recommend", params, new AdListCallback(this));
	}

}
