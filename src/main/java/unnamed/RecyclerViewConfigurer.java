package unnamed;
public class RecyclerViewConfigurer {}
