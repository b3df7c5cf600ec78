/*
 * One quantity option for a gift, parsed from gift_num_list.
 */
package unnamed;

public class GiftNum {
    public int num;
    public String description;
}
