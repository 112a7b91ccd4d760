/*
 * Exposes download, install and query operations to JavaScript in a WebView through its
 * @JavascriptInterface methods. File lookups go to DownloadHelper and DownloadManagerHelper, and
 * downloads are started by sending an intent to CoreService. Subclasses supply getFlag(), which
 * only picks the temp-file prefix in down(). All methods work through the Context given to the
 * constructor; the manager and handler fields are stored, but the methods shown look up what they
 * need themselves. Queries return booleans or JSON array strings, and the list methods return null
 * rather than an empty array when nothing matches.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.DownloadManagerHelper;
import com.example.servicejar.common.util.DownloadedFile;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JIRankListBase implements IRankList {
	protected Context context = null;
	protected DownloadManager manager;
	/**
	 * String switch read by isDownloadManage(): only the exact value "yes" yields true, and any
	 * other value, null included, yields false.
	 */
	protected String isPackageManage = "no";
	public Handler handler;

	protected JIRankListBase(Context context, Handler handler, DownloadManager manager, String isPackageManage) {
		this.context = context;
		this.handler = handler;
		this.manager = manager;
		this.isPackageManage = isPackageManage;
	}


	@Override
	@JavascriptInterface
	public String getImei() {
		// The device id is looked up once and kept in the shared GlobalConfig.IMEI_ID, so later
		// calls from any subclass instance return the stored value without asking ApiFactory
		// again.
		if ("".equals(GlobalConfig.IMEI_ID)) {
			GlobalConfig.IMEI_ID = ApiFactory.getDeviceId(context);
		}
		return GlobalConfig.IMEI_ID;
	}

	@Override
	@JavascriptInterface
	public String getChannelId() {
		return MyAssets.getChannelId(context);
	}

	@Override
	@JavascriptInterface
	public String getVersion() {
		return "2.9";
	}

	@Override
	@JavascriptInterface
	public boolean isDownloadManage() {
		boolean isPackageManageBoolean = false;
		if ("yes".equals(isPackageManage)) {
			isPackageManageBoolean = true;
		}
		SLog.d("spirit", "isDownloadManage == " + isPackageManageBoolean);
		return isPackageManageBoolean;
	}

	@Override
	@JavascriptInterface
	public boolean isInstall(String packageName) {
		boolean result = AppUtils.hasPackage(context, packageName);
		SLog.d("spirit", "isInstall == " + result);
		return result;
	}

	/**
	 * 检测该包名对应的安装包是否已经下载保存至本地
	 * @param packageName
	 * @return
	 */
	@Override
	@JavascriptInterface
	public boolean isExistsPackage(String packageName) {
		return DownloadHelper.hasApkDownloaded(context, packageName);
	}

	/**
	 * 是否正在下载
	 * @return
	 */
	@Override
	@JavascriptInterface
	public boolean isDownStatus(String packageName) {
		boolean isDownloading = false;
		// Any non-null in-progress entry for the package counts as downloading; its status and
		// progress are not examined.
		if(DownloadHelper.getLoaddingFileByPackName(context, packageName) != null)
			isDownloading = true;
		SLog.d("spirit", "isDownStatus 正在下载的状态 == " + isDownloading + " packageName == " + packageName);
		return isDownloading;
	}

	/**
	 * 是否下载保存至本地
	 * @return
	 */
	@Override
	@JavascriptInterface
	public boolean isDownSuccess(String packageName) {
		boolean isDownSuccess = false;
		// A null or empty package name returns false at once, without querying DownloadHelper.
		if(!TextUtils.isEmpty(packageName))
			isDownSuccess = DownloadHelper.hasApkDownloaded(context, packageName);
		SLog.d("spirit", "isDownSuccess == " + isDownSuccess);
		return isDownSuccess;
	}

	/**
	 * 删除指定的包名安装包
	 * @param packageName
	 * @return
	 */
	@Override
	@JavascriptInterface
	public boolean delPackage(String packageName, String packName) {
		SLog.d("spirit", "删除已经下载的文件 == " + packName + " " + packageName);
		boolean isDelSuccess = false;
		// Only the completed file for packageName is removed; packName is used only in the log and
		// the toast. The toast shows only when File.delete() reports success, so a missing file
		// returns false with no message.
		File file = DownloadHelper.getLoadedFileByPackName(context, packageName);
		if (file != null && file.exists()) {
			isDelSuccess = file.delete();
		}
		if(isDelSuccess) {
			Toast.makeText(context, "亲，" + packName + "的安装包已删除！", Toast.LENGTH_SHORT).show();
		}
		return isDelSuccess;
	}

	/**
	 * 删除指定的包名正在下载的文件
	 * @param packageName
	 * @return
	 */
	@Override
	@JavascriptInterface
	public boolean delDownLoadingPackage(String packageName, String packName) {
		boolean isDelSuccess = false;
		// The partial file is deleted first and then the DownloadManager entry is removed by its
		// id, so the system stops the transfer too. The return value reflects only the file
		// deletion: if the file is already gone, the entry is still removed but false is returned.
		DownloadedFile loadingFile = DownloadManagerHelper.getLoaddingFileByPackName(context, packageName);
		if (loadingFile != null) {
			File file = new File(loadingFile.getAbsFilename());
			if (file != null && file.exists()) {
				isDelSuccess = file.delete();
			}
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.remove(loadingFile.getId());
		}
		if(isDelSuccess) {
			Toast.makeText(context, "亲，" + packName + "的安装包已删除！", Toast.LENGTH_SHORT).show();
		}
		return isDelSuccess;
	}

	/**
	 * 删除已下载的游戏安装包
	 */
	@Override
	@JavascriptInterface
	public void delAllPackage() {
		SLog.d("spirit", "delAllPackage");
		// Delete results are ignored and nothing is reported back to JavaScript; a null array or
		// null entries are simply skipped.
		File[] files = DownloadHelper.getAllDownloadedApks();

		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f == null)
					continue;
				if (f.exists()) {
					f.delete();
				}
			}
		}

	}

	/**
	 * 下载指定安装包
	 * @param packageName
	 * @return
     */
	@Override
	@JavascriptInterface
	public boolean down(String channelId, String cid, String url, String packageName, String name) {
		// The transfer itself runs in CoreService; this method only packs url, title and a temp
		// destination name into an ACTION_DOWNLOAD_APK intent, then broadcasts
		// AUTOCAPACITYACTION_ADD carrying the package name, channelId and cid. It always returns
		// true, because neither step reports failure back here.
		Intent downloadIntent = new Intent(context, CoreService.class);
		downloadIntent.setAction("com.example.servicejar.ACTION_DOWNLOAD_APK");
		downloadIntent.putExtra("download_url", url);
		String prefixName = "";
		// getFlag() chooses the prefix for the temp name: "game" gives "_gametop", "soft" gives
		// "_softtop", and any other flag leaves it empty.
		if (getFlag() == "game") {
			prefixName = "_gametop";
		} else if (getFlag() == "soft") {
			prefixName = "_softtop";
		}
		String destName = DownloadHelper.makeDownloadFileTempName(prefixName, packageName);
		downloadIntent.putExtra("title_name", name);
		downloadIntent.putExtra("dest_name", destName);
		context.startService(downloadIntent);

		Intent autoCapacity = new Intent(ApiFactory.AUTOCAPACITYACTION_ADD);
		autoCapacity.putExtra("packageName", packageName);
		autoCapacity.putExtra("channelId", channelId);
		autoCapacity.putExtra("cid", cid);
		context.sendBroadcast(autoCapacity);
		return true;
	}

	/**
	 * 安装指定的安装包
	 * @param packName
	 * @return
     */
	@Override
	@JavascriptInterface
	public boolean install(String packName) {
		SLog.d("spirit", "install");
		boolean result = false;
		// True means an existing downloaded file was handed to AppUtils.installAppByAlarm, not
		// that the install has finished; no file found gives false.
		File file = DownloadHelper.getLoadedFileByPackName(context, packName);
		if (file != null && file.exists()) {
			AppUtils.installAppByAlarm(context, file);
			result = true;
		}
		return result;
	}
	
	
	/**
	 * 打开指定的应用
	 * @param packName
	 * @return
     */
	@Override
	@JavascriptInterface
	public boolean open(String packName) {
		return AppUtils.startApp(context, packName);
	}

	@Override
	@JavascriptInterface
	public String getCacheDefaultData(){
		SLog.d("spirit", "getCacheDefaultData");
		String json = null;
		// The cached object under TOPCACHE_KEY is returned only when it is a String; anything
		// else, or no entry, yields null.
		Serializable cached = ApiFactory.readObject(ApiFactory.TOPCACHE_KEY,context);
		if(cached != null && (cached instanceof String)){
			json = (String) cached;
		}
		return json;
	}

	@Override
	@JavascriptInterface
	public String getDownLoadingPackages() {
		String packages = downloadingJson();
		SLog.d("spirit", "getDownLoadingPackages == " + packages);
		return packages;
	}
	
	@Override
	@JavascriptInterface
	public String getNotInstallPackages() {
		SLog.d("spirit", "getNotInstallPackages");
		return unInstallJson();
	}

	/**
	 * Subclasses return the list kind; down() compares it with "game" and "soft" to name the
	 * download file.
	 */
	public abstract String getFlag();
	/**
	 * Builds an array such as [{"package_name":"a.b","name":"A"}] with one object per in-progress
	 * download, where the package name is parsed back out of the file path. An entry whose put
	 * throws is logged and left out rather than aborting the list.
	 */
	public String downloadingJson() {
		JSONArray jsonArray = new JSONArray();
		List<DownloadedFile> downloadings = DownloadHelper.getDownloadingApks(context);

		if (downloadings != null && downloadings.size() > 0) {
			for (DownloadedFile f : downloadings) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("package_name",
							DownloadHelper.parsePackageName(f.getAbsFilename()));
					jo.put("name", f.getTitle());
					jsonArray.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// An empty array is reported as null rather than as "[]", so JavaScript callers must
		// handle null.
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		} else {
			return jsonArray.toString();
		}

	}
	
	/**
	 * Same shape and null-on-empty rule as downloadingJson(), but the source is the list of
	 * downloaded APKs waiting to be installed.
	 */
	public String unInstallJson() {
		List<DownloadedFile> unInstalls = DownloadHelper
				.getPenddingInstallList(context);
		JSONArray jsonArray = new JSONArray();

		if (unInstalls != null && unInstalls.size() > 0) {
			for (DownloadedFile f : unInstalls) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("package_name",
							DownloadHelper.parsePackageName(f.getAbsFilename()));
					jo.put("name", f.getTitle());
					jsonArray.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		} else {
			return jsonArray.toString();
		}

	}
}
