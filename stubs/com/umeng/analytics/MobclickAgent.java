// Stand-in for the Umeng analytics SDK: page statistics are not sent anywhere, so these do nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
