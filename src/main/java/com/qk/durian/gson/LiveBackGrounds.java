/*
 * Wraps a single list of LocalImageInfo entries, null until assigned.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveBackGrounds extends BaseResponse {
    public List<LocalImageInfo> list;
}
