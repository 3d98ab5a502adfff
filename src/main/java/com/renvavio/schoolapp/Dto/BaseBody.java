/*
 * Shared request fields: a function code plus city, province and school ids, which stay 0 until
 * set.
 */
package com.renvavio.schoolapp.Dto;

public class BaseBody {
    public String funCode;
    public int cityId;
    public int provId;
    public int schoolId;
}
