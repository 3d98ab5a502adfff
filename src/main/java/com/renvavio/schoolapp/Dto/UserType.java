package com.renvavio.schoolapp.Dto;

/**
 * C1009返回的用户类型. type为3(商家)时gcId、gcId1、gcName1为商家固定的分类.
 */
public class UserType {
    private int type;
    private int gcId;
    private int gcId1;
    private String gcName1;

    public int getType() {
        return type;
    }

    public int getGcId() {
        return gcId;
    }

    public int getGcId1() {
        return gcId1;
    }

    public String getGcName1() {
        return gcName1;
    }
}
