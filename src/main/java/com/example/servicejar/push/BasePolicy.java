/*
 * Holds the ad list and a cursor shared by push policies; subclasses decide through isEnd and next
 * how the cursor moves. reset swaps in a new list with the cursor placed before the first ad.
 */
package com.example.servicejar.push;

import android.util.Log;

import com.example.servicejar.common.dao.greendao.PushAd;

import java.util.List;

/**
 * 推送策略接口基类
 */
public abstract class BasePolicy
{

    /**
     * 广告列表
     */
    List ads;

    /**
     * 当前广告索引号
     */
    int currentIndex = -1;

    /**
     * 是否已经是末尾
     */
    public abstract boolean isEnd();

    /**
     * 获取当前广告
     */
    public PushAd getCurrAd()
    {
        // currentIndex is -1 until next() has run since the last reset, so this needs a prior
        // next() call.
        return hasAds() ? (PushAd) ads.get(currentIndex) : null;
    }

    /**
     * 重置推送策略
     * 
     * @param ads
     *            广告列表
     */
    public void reset(List ads)
    {
        // A null or empty list is ignored, keeping the previous list and cursor.
        if (ads == null || ads.size() <= 0)
        {
            Log.w("IPolicy", "Reset : empty ad list");
            return;
        }

        if (this.ads != null)
        {
            if (this.ads.size() > 0)
                this.ads.clear();
        }

        this.ads = ads;
        currentIndex = -1;
    }

    /**
     * 是否有广告
     */
    public boolean hasAds()
    {
        return (ads != null && ads.size() > 0);
    }
    
    
	public abstract PushAd next();
}
