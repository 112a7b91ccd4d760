/*
 * Builds requests to the ad server. Every request starts from getAjaxParams, which adds the device
 * identifier, the asset channel and a fixed client version. The download URL adds the ad id to the
 * query string. tongji sends a fire-and-forget statistics GET carrying the event type and package
 * name.
 */
package com.example.servicejar;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 广告服务器接口
 */
public class ServerApi {
	public static final String BASE_URL = "http://ads.example";
	/** 排行榜页面 */
	public static final String TOP_PAGE_URL = BASE_URL + "/client/top/index.html";
	/** 排行榜数据 */
	public static final String TOP_DATA_URL = BASE_URL + "/client/top/list";

	public static class PushAdApi {
		/**
		 * Calls ApiFactory.getDeviceId and MyAssets.getChannelId on every request, so an
		 * unavailable identifier or channel is sent as an empty value.
		 */
		public static AjaxParams getAjaxParams(Context context) {
			AjaxParams params = new AjaxParams();
			params.put("imei", ApiFactory.getDeviceId(context));
			params.put("channel", MyAssets.getChannelId(context));
			params.put("version", "2.9");
			return params;
		}

		public static String getAppDownloadUrl(Context context, long adId) {
			AjaxParams params = getAjaxParams(context);
			params.put("id", String.valueOf(adId));
			return FinalHttp.getUrlWithQueryString(BASE_URL + "/client/spiritnotify/download", params);
		}

		/**
		 * 统计请求
		 */
		public static void tongji(Context context, int type, String packageName) {
			AjaxParams params = getAjaxParams(context);
			params.put("type", String.valueOf(type));
			params.put("package_name", packageName);
			// The empty callback ignores both the response and any failure.
			new FinalHttp().get(BASE_URL + "/client/spiritnotify/tongji", params, new AjaxCallBack() {
			});
		}
	}
}
