/*
 * Process-wide singleton that stops the floating-window service and forwards a close notification
 * to the one callback registered last.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.qk.durian.module.suspend.FloatMonkService;

public class FloatWindowController {

    /**
     * Loaded on the first getInstance call; JVM class initialization creates the instance exactly
     * once.
     */
    static class Holder{
        private static final FloatWindowController instance  = new FloatWindowController();
    }

    public static FloatWindowController getInstance(){
        return Holder.instance;
    }

    private FloatWindowController(){
    }

    public void stopFloatService(Context context) {
        Intent service = new Intent(context, FloatMonkService.class);
        context.stopService(service);
    }

    private FloatMonkCallback listener;

    public void setListener(FloatMonkCallback listener){
        this.listener = listener;
    }

    public void notifyListener(){
        // Does nothing until setListener has stored a non-null callback.
        if (listener == null){
            return;
        }
        listener.onCloseFloat();
    }
}
