/*
 * Pairs my_rank, my_point and my_level with a list of RankItemClass entries.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

public class RankListInfo extends BaseResponse {

   public int my_rank;
   public long my_point;
   public int my_level;
   public List<RankItemClass> rank_list;

}
