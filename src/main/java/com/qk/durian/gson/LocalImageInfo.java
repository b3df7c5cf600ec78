/*
 * Image entry whose pic string serves as BannerEntity's banner url.
 */
package com.qk.durian.gson;

import unnamed.BannerEntity;

public class LocalImageInfo extends BannerEntity {
    public int id;
    public String name;
    public String pic;
    public int status;
    public String active_time;
    public String mark_pic;


    /**
     * Delegates to getPicUrl; a subclass that overrides that method changes what this returns.
     */
    @Override
    public Object getXBannerUrl() {
        return getPicUrl();
    }

    public String getPicUrl() {
        return pic;
    }
}
