/*
 * User entry that exposes its name as the index field through IndexItem.
 */
package com.qk.durian.gson;

import unnamed.IndexItem;

public class FollowNewInfo implements IndexItem {
    public long suid;
    public String name;
    public long uid;
    public int is_flw;
    public String head;
    public int gender;
    public int charm_level;
    public int wealth_level;
    public int in_room_id;

    /**
     * Returns name as is, so an entry with no name yields null.
     */
    @Override
    public String getIndexField() {
        return name;
    }
}
