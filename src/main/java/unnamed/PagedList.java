package unnamed;

import java.util.ArrayList;

/**
 * 分页列表：服务端返回的 JSON 数组，由 Gson 直接填充
 */
public class PagedList<T> extends ArrayList<T> {
}
