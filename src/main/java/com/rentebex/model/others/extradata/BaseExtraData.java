/*
 * Keeps configuration for two languages, en and id, along with a last-update time. getExtraData
 * compares the app's locale string resource with the English locale resource, ignoring case, and
 * returns en on a match. Any other locale gets id. Both nested classes are empty subclasses of
 * AyoExtraData.
 */
package com.rentebex.model.others.extradata;

import com.rentebex.R;
import com.rentebex.controller.AppController;

public class BaseExtraData
{
    private EN en=new EN();
    private ID id=new ID();
    private long lastUpdatedTime;

    private class EN extends AyoExtraData
    {

    }

    private class ID extends AyoExtraData
    {

    }

    public long getLastUpdatedTime()
    {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime)
    {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public AyoExtraData getExtraData()
    {
        if (AppController.getInstance().getResources().getString(R.string.locale).equalsIgnoreCase(AppController.getInstance().getResources().getString(R.string.locale_language_english))) return en;
        return id;
    }
}
