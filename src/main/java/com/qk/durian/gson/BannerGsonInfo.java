/*
 * Pairs a picture string with a JumpGsonInfo; jump stays null unless assigned.
 */
package com.qk.durian.gson;

public class BannerGsonInfo {
    public String pic;
    public JumpGsonInfo jump;
}
