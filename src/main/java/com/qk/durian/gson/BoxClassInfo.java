/*
 * Built only through its three-argument constructor; url, price and lock keep null, 0 and false
 * until set.
 */
package com.qk.durian.gson;

public class BoxClassInfo {
    public String name;
    public String url;
    public int price;
    public int id;
    public int imageId;
    public boolean lock;

    public BoxClassInfo(int id, int imageId, String textName) {
        this.id = id;
        this.name = textName;
        this.imageId = imageId;
    }
}
