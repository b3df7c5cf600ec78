/*
 * Holds one mutable, process-wide timestamp in a static field.
 */
package unnamed;

public class SyncTimestamp {
    public static long timestamp;
}
