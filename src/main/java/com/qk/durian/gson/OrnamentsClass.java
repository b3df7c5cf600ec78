/*
 * Entry with id, gold, diamond, text fields, is_new and an isChecked flag that starts false.
 */
package com.qk.durian.gson;

public class OrnamentsClass {

    public String name;
    public long ornaments_id;
    public long gold;
    public long diamond;
    public String background;
    public String active_time;
 public boolean isChecked;
 public   int is_new;
}
