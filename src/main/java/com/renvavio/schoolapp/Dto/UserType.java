package com.renvavio.schoolapp.Dto;

/**
 * The user type that C1009 answers. For type 3 (a merchant), gcId, gcId1 and gcName1 are the
 * merchant's fixed category.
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
