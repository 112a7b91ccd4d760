/*
 * Walks the ad list once from first to last, then stays on the last ad until reset.
 */
package com.example.servicejar.push;

import android.util.Log;

import com.example.servicejar.common.dao.greendao.PushAd;

/**
 * 遍历推送策略
 */
public class TraversePolicy extends BasePolicy
{
    @Override
    public boolean isEnd()
    {
        // True only after next() has reached the last index; an empty list or a fresh reset (index
        // -1) is not the end.
        return hasAds() && (currentIndex != -1) && (currentIndex == ads.size() - 1);
    }
    @Override
    public PushAd next()
    {
        PushAd ad = null;
        // For three ads, successive calls return indexes 0, 1, 2 and then 2 again without
        // advancing past the end; an empty list gives null.
        if (!hasAds())
        {
            ad = null;
        }
        else if (isEnd())
        {
            Log.w("TraversePolicy", "End of the ad list!!!");
            Log.w("IPolicy", "Current ad ==  : " + ads.get(currentIndex));
            return (PushAd) ads.get(currentIndex);

        }
        else
        {
            currentIndex++;

            Log.w("IPolicy", "Current ad ==  : " + ads.get(currentIndex));
            return (PushAd) ads.get(currentIndex);
        }

        return ad;
    }
}
