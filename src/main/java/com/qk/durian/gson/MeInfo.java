/*
 * Flat profile record combining auth state, point and gold balances, payment-account fields,
 * social counts, level ints and several display flags.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class MeInfo extends BaseResponse {
    //是否选择排麦
    public boolean if_agree;
    // 0未认证，1是认证中，2是已认证，3是认证失败
    public int auth_state;
    //我的嘟嘟
    public int point;
    //嘟嘟兑换比例，多少嘟嘟兑换i多少金豆
    public int invite_point;
    //up多少嘟嘟可以提现
    public int invite_withdraw_point;
    //礼物转化的比例
    public int gift_point;
    /**
     * Held as an int, so a fractional ratio cannot be represented here.
     */
    public int income_ratio;
    public String alipay;
    public String aliname;
    //是不是绑定支付宝了。0：不绑定，1：绑定
    public int alipay_status;
    public int lobby_ponit;
    public int reward_point;
    public int gold;
    public long suid;
    /**
     * Plain charm value, kept separate from charm_level below.
     */
    public int charm;
    //是否有背包新道具
    public boolean bag_new;
    public boolean is_pwd;
    //=1正在直播
    public int room_type;
    public String yqm;
    public int gender;
    public String qiyu;
    public String xiaoneng;
    public int friend_num;
    public int my_follow_num;
    public int charm_level;
    public int wealth_level;
    public int follow_me_num;
    /**
     * Head strings; null until assigned, so check before iterating.
     */
    public List<String> rank_heads;
    //是否展示友友列表，false不展示，true展示
    public boolean show_friends;
    //true代表有奖励，false代表没有的
    public boolean task_reward;
    /**
     * Birthday kept as raw text, not parsed into a date.
     */
    public String birthday;
}
