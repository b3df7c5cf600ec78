/*
 * Plain mutable holder of a code and name with an optional second code/name pair and a checked
 * flag; the two-argument constructor leaves extraCode at 0 and extraName null.
 */
package unnamed;

public class LabelItem {
    public String name;
    public int code, extraCode;
    public String extraName;
    public boolean checked;

    public LabelItem(int code, String name) {
        this.name = name;
        this.code = code;
    }

    public LabelItem(int code, String name, int extraCode, String extraName) {
        this.name = name;
        this.code = code;
        this.extraCode = extraCode;
        this.extraName = extraName;
    }


}
