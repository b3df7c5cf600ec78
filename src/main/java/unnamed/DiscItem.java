package unnamed;

/**
 * One slice of a DiscView: its value and its colour.
 */
public class DiscItem {
    public int value;
    public int color;

    public DiscItem(int value, int color) {
        this.value = value;
        this.color = color;
    }
}
