/*
 * User profile record with identity, login names, location, profile settings and the user's type,
 * followed by per-user counters.
 */
package com.renvavio.schoolapp.Dto;

public class UserInfoDt {
    public int Id;
    public String Name;
    public String NickName;
    public String MobileNo;
    public String Password;
    public int CityId;
    public String CityName;
    public String State;
    public String Head;
    public int SchoolId;
    public String SchoolName;
    public int Sex;
    public String OtherLogin;
    public String SinaLogin;
    public String WeChatNo;
    public String QQLogin;
    public String QQNo;
    public String UserBg;
    public int Star;
    public String IsInfoOpen;
    public String UserIP;
    public int UserType;
    //---   以下为计数    -------------------------------------
    public int OrderFinishNum;  // 交易完成数
    public int GoodsNum;        // 用户发布的物品数量
    public int CollNum;         // 收藏数量
    /**
     * These two counters sit with the others but carry no stated meaning here.
     */
    public int AgainstNum;
    public int AroundNum;
}
