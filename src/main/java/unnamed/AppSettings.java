package unnamed;

import android.content.Context;

/**
 * Refreshes the login on the server (login/update) in the background.
 */
public class AppSettings {
    public static void refresh(Context context) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.checkRcText(ServerApi.updateLogin(), false);
            }
        });
    }
}
