/*
 * Tag with a name, a check flag and an isAdd int, built through one of two constructors.
 */
package com.qk.durian.gson;

public class TopicTagBean {
    public boolean isCheck;
    public String name;
    public int isAdd;

    /**
     * Leaves isAdd at 0; new TopicTagBean("x", true) gives isCheck true and isAdd 0.
     */
    public TopicTagBean(String name, boolean isCheck) {
        super();
        this.isCheck = isCheck;
        this.name = name;
    }

    public TopicTagBean(String name, boolean isCheck, int isAdd) {
        super();
        this.isCheck = isCheck;
        this.name = name;
        this.isAdd = isAdd;
    }
}
