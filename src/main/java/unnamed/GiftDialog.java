/*
 * Plays big-gift effects one at a time. show appends the message to a queue, and playNext starts
 * the head of the queue through BigEffectManager only when nothing is playing. The completion
 * callback clears playing and starts the next, so messages play in arrival order whether or not
 * the previous one succeeded.
 */
package unnamed;

import android.app.Dialog;

import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间大礼物特效（消息类型 9）：逐条全屏播放消息的 SVGA 动画，播放中到达的消息排队
 */
public class GiftDialog {

    private final BigEffectManager effectManager;
    private final List<ChatMessage2> queue = new ArrayList<>();
    /**
     * True from the start of an effect until its dialog reports done, so two effects never run at
     * once.
     */
    private boolean playing;

    public GiftDialog(MyActivity activity) {
        effectManager = new BigEffectManager(activity);
    }

    public void show(ChatMessage2 message) {
        queue.add(message);
        playNext();
    }

    private void playNext() {
        if (playing || queue.isEmpty()) {
            return;
        }
        playing = true;
        effectManager.show(queue.remove(0), new DialogEffectCallback() {
            @Override
            public void onDialogDone(Dialog dialog, boolean success) {
                playing = false;
                playNext();
            }
        });
    }
}
