/*
 * Holds day and sign-in state, a diamond amount and two task lists, new_task and day_task, that
 * share the TaskInfo shape.
 */
package com.qk.durian.gson;

import java.util.List;

import unnamed.BaseResponse;

/**
 * 任务中心类
 */
public class TaskListInfo extends BaseResponse {

    //天数
    public int day;
    //是否已经签到
    public boolean if_sign;
    //喇叭奖品数目，如果为0，就不清展示喇叭
    public long diamond;
    public List<TaskInfo> new_task;
    public List<TaskInfo> day_task;

    /**
     * Non-static inner class bound to a TaskListInfo.
     */
    public class TaskInfo {
        public long id;
        public String name;
        public int status;
        public int reward;
        public String url;
        public int jump;
        //可能存在跳转到b,e地方的拼接参数
        public long param;
    }
}
