/*
 * Minimal record of uid, head and name with an isChecked flag that starts false.
 */
package com.qk.durian.gson;

public class ContributionsInfo {
    public long uid;
    public String head;
    public String name;
    public boolean isChecked;
}
