/*
 * Carries only a uid on top of what BaseResponse provides.
 */
package com.qk.durian.gson;

import unnamed.BaseResponse;

public class MobileVerifyInfo extends BaseResponse {
    public long uid;
}
