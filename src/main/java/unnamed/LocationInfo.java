/*
 * One shared holder of the last coordinates plus province and city strings.
 */
package unnamed;

/**
 * Last known location.
 */
public class LocationInfo {
    private static final LocationInfo instance = new LocationInfo();

    public double lng;
    public double lat;
    public String province = "";
    public String city = "";

    public static LocationInfo getInstance() {
        return instance;
    }

    public boolean hasLocation() {
        // Both fields start at zero, so a fix at exactly 0,0 counts as no location.
        return lng != 0 || lat != 0;
    }
}
