/*
 * Holds invite counts and gold figures, a list of invited users and a desc string.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class MyInviteInfo extends BaseResponse {


    //直接邀请人数
    public int invite_user;
    //直接邀请有充值行为人数
    public int invite_pay_user;
    //当前状态达成邀请人充值奖励
    public int invite_user_gold;
    //达成邀请充值奖励
    public int invite_user_pay_gold;

    public List<InviteClass> invite_list;
    public String desc;

    /**
     * Inner entry with head, uid, name and a time string kept as text.
     */
    public class InviteClass {
        public String head;
        public long uid;
        public String name;
        public String time;
    }
}
