package unnamed;

import android.content.Context;

/**
 * Build switches and environment.
 */
public class AppConfig {
    /** Debug build: more logs and error details. */
    public static boolean debug = false;
    /** Shows the test controls on the me page. */
    public static boolean debugMode = false;

    private static final String CHANNEL = "official";

    public static String getChannel() {
        return CHANNEL;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * true: test server (ApiClient dev mode), false: the release server. The choice is stored.
     */
    public static void switchEnv(Context context, boolean dev) {
        ApiClient.devMode = dev;
        AppConfig2.setDevMode(dev);
        ToastUtil.show(dev ? "已切换到测试环境" : "已切换到正式环境");
    }
}
