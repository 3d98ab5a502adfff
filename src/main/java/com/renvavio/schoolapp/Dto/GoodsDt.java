/*
 * Goods record holding listing text, prices, category names and ids, seller, location, images,
 * state and counters. Fields are public and mostly read directly. The accessors cover only GCName2
 * and the lowercase counters.
 */
package com.renvavio.schoolapp.Dto;

import java.util.Date;

public class GoodsDt {
    /**
     * These lowercase counters are what getAroundNum, getShareNum, getGoodsNum, getMerNum and
     * getCollNum read and write.
     */
    public int aroundNum;
    public int shareNum;
    public int goodsNum;
    public int merNum;
    public int collNum;
    public int Id ;
    public String GoodSn ;
    public String GoodName ;
    public String GoodSubName ;
    public String GCName ;
    public String GCName2;
    public int GoodsType ;
    public int UserId ;
    public String UserHead ;
    public String UserName ;
    public int GCId ;
    public int GCId1 ;
    public double GoodPrice ;
    public double GoodSubPrice ;
    public String Address ;
    public String Image1 ;
    public String Image2 ;
    public String Image3 ;
    public String Image4 ;
    public String Detail ;
    public int GoodFace ;
    public String QQ ;
    public String WeChat ;
    public String Tel ;
    public Date CreateTime ;
    public int CityId ;
    public String CityName ;
    public int SchoolId ;
    public String SchoolName ;
    public String SoundPath ;
    public Date StopTime ;
    public int DealState;
    public int State ;
    public int StarNum ;
    public int Star ;
    public String TAG ;
    /**
     * CollNum, AroundNum and ShareNum are separate fields from collNum, aroundNum and shareNum
     * above. Setting one through an accessor leaves the capitalised one unchanged.
     */
    public int CollNum ;
    public int AgainstNum ;
    public int AroundNum;
    public int ShareNum;

    public String getGCName2() {
        return GCName2;
    }

    public void setGCName2(String GCName2) {
        this.GCName2 = GCName2;
    }

    public int getMerNum() {
        return merNum;
    }

    public void setMerNum(int merNum) {
        this.merNum = merNum;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getAroundNum() {
        return aroundNum;
    }

    public void setAroundNum(int aroundNum) {
        this.aroundNum = aroundNum;
    }

    public int getCollNum() {
        return collNum;
    }

    public void setCollNum(int collNum) {
        this.collNum = collNum;
    }
}
