/*
 * Carries effect and bubble lists that share EffectClass, an ornaments list, an ornaments string
 * and a diamond amount.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class MyMallInfo extends BaseResponse {


    public List<EffectClass> effect_list;
    public List<EffectClass> bubble_list;
    public List<OrnamentsClass> ornaments_list;
    public String ornaments;
    public long diamond;
}
