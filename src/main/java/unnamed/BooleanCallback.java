/*
 * Callback that receives only whether an operation succeeded.
 */
package unnamed;

/**
 * 只带成功与否的结果回调
 */
public interface BooleanCallback {
    void onResult(boolean success);
}
