/*
 * Plays an SVGA animation in a full-screen, undimmed, non-cancelable dialog. It downloads and
 * parses the file at giftUnit, plays it giftTotal loops and closes it after PLAY_MILLIS per loop.
 * Parse errors, exceptions, the timer and release all close the dialog through cancel, so the
 * cancel listener alone clears current and tells the callback whether playback began. release
 * removes pending timers and drops the activity, so later show calls fail at once.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.net.URL;

/**
 * 大动画特效：在全屏窗口中播放消息的 SVGA（giftUnit），播放 giftTotal 遍（至少一遍）后关闭窗口并回调
 */
public class BigEffectManager {

    // 播放器不报告播放结束，每遍按这个时长显示
    private static final int PLAY_MILLIS = 4000;

    private MyActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog current;

    public BigEffectManager(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * 展示大动画；没有动画地址或已释放时不展示，直接回调失败并返回 null
     */
    public Dialog show(final ChatMessage2 message, final DialogEffectCallback callback) {
        // The callback runs synchronously here with a null dialog and false.
        if (activity == null || message.giftUnit == null || message.giftUnit.length() == 0) {
            callback.onDialogDone(null, false);
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        final SVGAImageView svgaView = new SVGAImageView(activity);
        svgaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setContentView(svgaView);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setWindowAnimations(0);
        window.setDimAmount(0);
        // 只在播放结束、加载失败或 release 时关闭
        dialog.setCancelable(false);
        // A one-element array lets the anonymous listeners set and read the flag. It becomes true
        // once the animation starts and is passed to the callback.
        final boolean[] played = {false};
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // current is cleared only if it still refers to this dialog, since a later show
                // may have replaced it.
                if (current == dialog) {
                    current = null;
                }
                callback.onDialogDone(dialog, played[0]);
            }
        });
        dialog.show();
        current = dialog;
        // A giftTotal of 0 or less becomes one loop. A giftTotal of 3 gives 3 loops and a close
        // after 3 × 4000 = 12000 ms.
        final int loops = Math.max(1, message.giftTotal);
        try {
            new SVGAParser(activity).parse(new URL(message.giftUnit), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // The dialog may have been cancelled, for example by release, before parsing
                    // finished; then nothing is started.
                    if (!dialog.isShowing()) {
                        return;
                    }
                    svgaView.setLoops(loops);
                    svgaView.setImageDrawable(new SVGADrawable(videoItem, new SVGADynamicEntity()));
                    svgaView.startAnimation();
                    played[0] = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                        }
                    }, PLAY_MILLIS * loops);
                }

                @Override
                public void onError() {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("BigEffectManager", "show e:" + e.getMessage());
            // Failures such as a malformed URL still close through cancel, so the callback
            // receives played false.
            dialog.cancel();
        }
        return dialog;
    }

    /**
     * 关闭正在播放的动画（照常回调），之后不再展示
     */
    public void release() {
        // Drops pending close timers. The cancel below still runs the callback.
        handler.removeCallbacksAndMessages(null);
        if (current != null && current.isShowing()) {
            current.cancel();
        }
        current = null;
        // With activity null, show returns at its first check.
        activity = null;
    }
}
