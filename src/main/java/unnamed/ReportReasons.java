/*
 * Parallel arrays: labels[i] goes with codes[i], so both must keep the same length and order.
 */
package unnamed;

/**
 * 举报用户的原因：labels 显示在菜单中，codes 为同一下标提交的原因编号
 */
public class ReportReasons {

    public static final String[] labels = {"色情低俗", "政治敏感", "广告骚扰", "辱骂攻击", "诈骗", "其他"};

    public static final int[] codes = {1, 2, 3, 4, 5, 6};
}
