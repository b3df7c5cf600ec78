/*
 * Holds an is_super flag, a time long and a list of SquareInClass entries.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class PublicSquareInfo extends BaseResponse {
   public boolean is_super;
   public long time;
   public List<SquareInClass> list;
}
