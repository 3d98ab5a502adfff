/*
 * Fields of a goods listing to be added: names, two prices, two category ids, contact details,
 * four image strings and the owner's user id.
 */
package com.renvavio.schoolapp.Dto;

public class AddGoodDt {
    public int GoodId;
    public String GoodName;
    public String GoodSubName;
    public int GoodFace;
    public double GoodPrice;
    public double GoodSubPrice;
    public String Detail;
    public int GCId;
    public int GCId1;
    public String Address;
    public String QQ;
    public String WeChat;
    public String Tel;
    public String Image1;
    public String Image2;
    public String Image3;
    public String Image4;
    public int UserId;
}
