/*
 * Contract for the methods a rank-list web page calls from JavaScript. It covers device, channel
 * and version details; install and download state queried by package name; and actions that start,
 * delete, install or open packages.
 */
package com.example.servicejar;

/**
 * 排行榜页面可调用的JavaScript接口
 */
public interface IRankList {
	String getImei();

	String getChannelId();

	String getVersion();

	boolean isDownloadManage();

	boolean isInstall(String packageName);

	boolean isExistsPackage(String packageName);

	boolean isDownStatus(String packageName);

	boolean isDownSuccess(String packageName);

	boolean delPackage(String packageName, String packName);

	boolean delDownLoadingPackage(String packageName, String packName);

	void delAllPackage();

	boolean down(String channelId, String cid, String url, String packageName, String name);

	boolean install(String packName);

	boolean open(String packName);

	String getCacheDefaultData();

	String getDownLoadingPackages();

	String getNotInstallPackages();
}
