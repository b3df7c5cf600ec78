/*
 * Holds a long result plus a nested object whose own result is a string.
 */
package com.qk.durian.gson;

public class IDCardBean {
    public long result;
    public IdCardNumberClass idcard_number;

    public class IdCardNumberClass {
        public String result;
    }
}
