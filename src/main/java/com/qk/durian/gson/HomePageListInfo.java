/*
 * Image number and text are set by its sole constructor, so no no-argument constructor exists.
 */
package com.qk.durian.gson;

public class HomePageListInfo {
    public int imageNumber;
    public String textName;

    public HomePageListInfo(int imageNumber, String textName) {
        super();
        this.imageNumber = imageNumber;
        this.textName = textName;
    }
}
