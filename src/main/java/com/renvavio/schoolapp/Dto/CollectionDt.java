/*
 * One collection record linking a user, a second user id and a good id, with the time it was made.
 */
package com.renvavio.schoolapp.Dto;

import java.util.Date;

public class CollectionDt {
    public int Id;
    public int UserId;
    public int CollUserId;
    public Date CreateTime;
    public int GoodId;
}
