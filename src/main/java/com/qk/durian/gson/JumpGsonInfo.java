/*
 * Holds an int type, a picture and four optional nested parts; the nested parts are non-static
 * inner classes and stay null unless assigned.
 */
package com.qk.durian.gson;

public class JumpGsonInfo {
    public String pic;
    public ChannelClass channel;
    public LiveClass live;
    public int type;
    public WebClass web;
    public UserClass user;

    public class ChannelClass {
        public long id;
        public String name;
    }

    public class LiveClass {
        public long uid;
        public String name;
    }


    /**
     * Web target fields: a page url and title, an is_browser flag, and four share strings.
     */
    public class WebClass {
        public String url;
        public String title;
        public boolean is_browser;
        public String share_url;
        public String share_title;
        public String share_pic;
        public String share_des;
    }

    public class UserClass {
        public long uid;
        public String name;
    }
}
