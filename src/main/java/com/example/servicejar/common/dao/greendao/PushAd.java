/*
 * Entity for one pushed ad, as stored in PUSH_AD and as parsed from server JSON. Fields are
 * package-private so PushAdDao can fill them straight from a cursor. id stays null until an insert
 * assigns a row id.
 */
package com.example.servicejar.common.dao.greendao;

import android.content.Context;

import com.example.servicejar.common.util.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送广告实体
 */
public class PushAd {
	Long id;
	long adId;
	String packageName;
	String name;
	String description;
	String iconUrl;

	public PushAd() {
	}

	public PushAd(Long id, long adId, String packageName, String name, String description, String iconUrl) {
		this.id = id;
		this.adId = adId;
		this.packageName = packageName;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
	}

	/**
	 * 由服务器返回的json创建，解析失败时返回null
	 */
	public static PushAd newInstance(Context context, String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// "id" and "package_name" are required, and a missing one throws into the catch. The
			// other fields fall back to "" through optString and are never null.
			return new PushAd(null, jo.getLong("id"), jo.getString("package_name"), jo.optString("name"),
					jo.optString("description"), jo.optString("icon_url"));
		} catch (JSONException e) {
			SLog.e("PushAd", "bad ad: " + json);
			return null;
		}
	}

	public Long getId() {
		return id;
	}

	public long getAdId() {
		return adId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public String toString() {
		// Gives the text shown for each row by the ArrayAdapter in TimeAdActivity: name and
		// description joined by a full-width colon.
		return name + "：" + description;
	}
}
