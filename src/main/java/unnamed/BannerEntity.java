/*
 * A banner item whose subclass supplies its image as any object; getXBannerUrl_2 turns it into a
 * string for image loading.
 */
package unnamed;

/**
 * XBanner 的数据项：子类给出要展示的图片地址
 */
public abstract class BannerEntity {

    /** 图片地址或资源 */
    public abstract Object getXBannerUrl();

    /** 图片地址的字符串形式，供图片加载使用 */
    public String getXBannerUrl_2() {
        Object url = getXBannerUrl();
        // A null image stays null; any other object uses its toString.
        return url == null ? null : url.toString();
    }
}
