/*
 * Goods query filters added on top of Page's paging fields. Most are public fields; gcid and
 * schoolId are private and can only be set or read through their accessors.
 */
package com.renvavio.schoolapp.Dto;

import java.util.List;

/**
 * A goods query. funCode, pageNum and pageSize are in Page.
 */
public class GoodsCondition extends Page {
    public int State;
    public int GoodsType;
    public int CityId;
    public int DealState;
    public List<Integer> GcIds;
    public String Key;
    public int userId;
    private int gcid;
    private int schoolId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGcid() {
        return gcid;
    }

    public void setGcid(int gcid) {
        this.gcid = gcid;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
