/*
 * Pairs a list of BoxClassInfo items with a gold int.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveBoxsInfo extends BaseResponse {
    public List<BoxClassInfo> list;
    public int gold;
}
