package unnamed;

/**
 * 私聊表情面板的一格：name 以 "[name]" 插入文字，resId 为其图片；"删除" 为退格键。
 */
public class EmoticonItem {
    public String name;
    public int resId;

    public EmoticonItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
