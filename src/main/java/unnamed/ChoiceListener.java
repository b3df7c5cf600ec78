package unnamed;

/**
 * 列表对话框的选择回调
 */
public interface ChoiceListener {
    /** type 为打开对话框时传入的类型，原样带回；position 为所选行 */
    void onChoice(int type, int position);
}
