/*
 * Callback that receives an x and y coordinate pair.
 */
package unnamed;

public interface FloatPositionListener {
    void onChanged(int x, int y);
}
