package unnamed;

/**
 * An item of an IndexStickyView: the text its A-Z letter is taken from.
 */
public interface IndexItem {
    String getIndexField();
}
