/*
 * Handles the response of the ad-list request made by PushManager.updatePushAdList. The JSON array
 * replaces every stored push ad, and each ad's icon is fetched into the image cache. The policy is
 * then reset with the new ads, and displayAd is called to show one. Failures are only logged.
 */
package com.example.servicejar.push;

import com.example.servicejar.AdController;
import com.example.servicejar.CoreService;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.dao.greendao.PushAdDao;
import com.example.servicejar.common.util.SLog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

class AdListCallback extends AjaxCallBack
{
	final PushManager pushManager ;
	AdListCallback(PushManager pushManager){
		this.pushManager = pushManager;
	}
	@Override
	public void onStart()
	{
	}

	@Override
	public void onSuccess(Object t)
	{
		parseAdList((String) t);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg)
	{
		t.printStackTrace();
	}

	public void parseAdList(String jsonStr)
	{
		SLog.d(PushManager.TAG, "loadTaskList: onSuccess  == " + jsonStr);

		JSONArray adData;
		try
		{
			adData = new JSONArray(jsonStr);

			// An empty array leaves the stored ads and the policy as they were; deleteAll runs
			// only when there is at least one element.
			if (adData != null && adData.length() > 0)
			{
				PushAdDao pushDao = AdController.getDaoMaster(PushManager.mContext).newSession().getPushAdDao();
				pushDao.deleteAll();
				List<PushAd> ads = new ArrayList<PushAd>();
				for (int i = 0; i < adData.length(); i++)
				{
					// Elements for which PushAd.newInstance returns null are skipped, so the list
					// can end up shorter than the array.
					PushAd ad = PushAd.newInstance(PushManager.mContext, adData.getString(i));
					if (ad != null)
					{
						ads.add(ad);
						pushDao.insert(ad);

						// The icon is saved under the cache path plus the name parsed from its
						// URL, the same path showAdNotification later reads.
						String imgPath = FileManager.getImageCachePath(PushManager.mContext) + FileManager.parseNameOf(ad.getIconUrl());
						AdController.loadImgAndSave(ad.getIconUrl(), imgPath);
					}
				}

				// 同时更新策略中的列表
				pushManager.policy.reset(ads);
				if (ads.size() > 0)
					pushManager.displayAd();
				
				CoreService.registerPushAd(PushManager.mContext);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
