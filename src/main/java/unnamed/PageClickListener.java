/*
 * Called with the zero-based index of the tapped page within the real page list.
 */
package unnamed;

public interface PageClickListener {
    void onPageClick(int position);
}
