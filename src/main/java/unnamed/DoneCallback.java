/*
 * EnterEffectManager passes false when the animation fails to load.
 */
package unnamed;

/**
 * 特效播放结束回调
 */
public interface DoneCallback {
    void onDone(boolean success);
}
