/*
 * Plays one entrance effect. On a pool thread it loads the head image from message.bubbleText and
 * rounds it, then parses the SVGA at message.giftUnit. On completion it renders the name view off
 * screen into a bitmap for the "name" layer, plays the animation once, and after PLAY_MILLIS hides
 * the view, drops its drawable and calls back true. callback gets false when parsing reports an
 * error or throws.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.net.URL;

/**
 * 进场特效：在给定的 SVGA 视图中播放进场消息的 SVGA（giftUnit），
 * 进场用户的圆形头像和名字画在动画的 "name" 图层上（同商城预览），播完后隐藏视图并回调
 */
public class EnterEffectManager {

    // 播放器不报告播放结束，按这个时长显示
    private static final int PLAY_MILLIS = 3000;

    private final MyActivity activity;
    /**
     * Bound to the main looper, so the hide step and the failure callback run on the UI thread
     * even though the work starts on a pool thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EnterEffectManager(MyActivity activity) {
        this.activity = activity;
    }

    public void show(View view, final ChatMessage2 message, final DoneCallback callback) {
        final SVGAImageView svgaView = (SVGAImageView) view;
        // 头像下载会阻塞，放到线程池；动画加载完在主线程回调
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Loaded before parsing, so the bitmap is ready when onComplete builds the name
                // view.
                final Bitmap head = ImageLoader.toRoundBitmap(ImageLoader.loadBitmap(message.bubbleText));
                try {
                    new SVGAParser(activity).parse(new URL(message.giftUnit), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            View user = View.inflate(activity, R.layout.view_live_enter_user, null);
                            ((TextView) user.findViewById(R.id.tv_name)).setText(message.bubbleUrl);
                            ((ImageView) user.findViewById(R.id.iv_head)).setImageBitmap(head);
                            SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                            // The inflated view is never attached; viewToBitmap measures and lays
                            // it out by itself and returns null for an empty size, in which case
                            // the layer gets no dynamic image.
                            Bitmap bitmap = ChatUtils.viewToBitmap(user);
                            if (bitmap != null) {
                                dynamicEntity.setDynamicImage(bitmap, "name");
                            }
                            svgaView.setImageDrawable(new SVGADrawable(videoItem, dynamicEntity));
                            svgaView.setVisibility(View.VISIBLE);
                            // One loop, and the view is hidden after a fixed time rather than at
                            // the animation's real end.
                            svgaView.setLoops(1);
                            svgaView.startAnimation();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    svgaView.setVisibility(View.GONE);
                                    svgaView.setImageDrawable(null);
                                    callback.onDone(true);
                                }
                            }, PLAY_MILLIS);
                        }

                        @Override
                        public void onError() {
                            callback.onDone(false);
                        }
                    });
                } catch (Exception e) {
                    Logger.error("EnterEffectManager", "show e:" + e.getMessage());
                    // Posted to the handler so this failure reaches callback on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone(false);
                        }
                    });
                }
            }
        });
    }
}
