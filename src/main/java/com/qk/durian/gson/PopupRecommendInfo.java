/*
 * Pairs a tms long with a list of BannerGsonInfo entries.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class PopupRecommendInfo extends BaseResponse {
    public long tms;
    public List<BannerGsonInfo> activity;
}
