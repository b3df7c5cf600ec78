// Stand-in for the Tencent QQ SDK's Global helper: the package name of the running app.
package com.tencent.open.utils;

import com.qk.durian.MyApplication;

public class Global {

    public static String getPackageName() {
        return MyApplication.context.getPackageName();
    }
}
