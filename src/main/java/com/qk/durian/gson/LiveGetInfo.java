/*
 * Holds last cover, title and tag values plus tag categories; each category nests its own tag
 * array two inner levels deep.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class LiveGetInfo extends BaseResponse {
    public String last_cover;
    public String last_title;
    public int auth_state;
    public String last_tag;
    public String last_tag_color;
    public int last_tag_id;
    public boolean if_agree;
    public List<LiveTagClass> tags;
    public boolean is_online;

    public class LiveTagClass {
        public String cat_name;
        public String cat_pic;
        public String color;
        public List<TagArrayClass> tag_array;

        /**
         * Nested inside LiveTagClass, so an instance needs a LiveTagClass, which itself needs a
         * LiveGetInfo.
         */
        public class TagArrayClass {
            public int tag_id;
            public String name;
            public boolean isChecked;
        }
    }
}
