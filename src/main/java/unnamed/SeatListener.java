/*
 * Callback for a seat change at a position and for a user joining.
 */
package unnamed;

public interface SeatListener {
    void onSeatChanged(int position);

    void onUserJoined(long uid, String des, String name);
}
