/*
 * Holds a long earnings total and a list of entries linking src_uid to des_uid with gift image,
 * count, title and point.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class PointDetailInfo extends BaseResponse {
    public long earnings;
    public List<PointDetailClass> list;

    public class PointDetailClass {
        public long tms;
        public int num;
        public String gift_img;
        public long src_uid;
        public String title;
        public long point;
        public long des_uid;
    }
}
