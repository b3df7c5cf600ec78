/*
 * Groups four lists that all reuse one PackClass shape; any field an entry is not given stays 0 or
 * null.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class BackPackInfo extends BaseResponse {
    public List<PackClass> suid_list;
    public List<PackClass> bubble_list;
    public List<PackClass> effect_list;
    public List<PackClass> ornaments_list;

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing BackPackInfo.
     */
    public class PackClass {
        public long suid;
        public long id;
        public String name;
        public long bubble_id;
        public String background;
        public String active_time;
        public String pic;
        public int is_new;
        public int status;
        public long ornaments_id;
    }
}
