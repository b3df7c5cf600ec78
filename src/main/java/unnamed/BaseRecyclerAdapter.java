package unnamed;
public abstract class BaseRecyclerAdapter<T> extends android.support.v7.widget.RecyclerView.Adapter<ViewHolder> {}
