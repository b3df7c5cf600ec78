// Stand-in for the app's native library: instead of the keys built into it, it returns
// the HTTP key and IV from the Java system properties qkjni.httpKey / qkjni.httpIv (plain text;
// defaults "durian-local-key" / "durian-local-iv0"). The local servers read the same properties.
package com.qk.jni;

public class QKJni {
    public String getKeyOfHttp() {
        return System.getProperty("qkjni.httpKey", "durian-local-key");
    }

    public String getIvOfHttp() {
        return System.getProperty("qkjni.httpIv", "durian-local-iv0");
    }
}
