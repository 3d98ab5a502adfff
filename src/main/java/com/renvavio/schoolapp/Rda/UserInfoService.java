/*
 * Retrofit calls for user records: sso posts a UserInfoDt body and the others send ids as query
 * parameters, and each hands a UserInfoDt to its callback.
 */
package com.renvavio.schoolapp.Rda;

import com.renvavio.schoolapp.Dto.UserInfoDt;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface UserInfoService {


    /**
     *	Sso获取一个User
     *
     */
    @POST("/api/UserInfo/SsoRegist")
    void sso(@Body UserInfoDt userInfo, Callback<UserInfoDt> callback);

    /**
     * 通过User获取一个用户信息
     *
     */
    @POST("/api/UserInfo/User")
    void User(@Query("userId") int userId, Callback<UserInfoDt> callback);

    /**
     * 修改用户背景
     *
     */
    @POST("/api/UserInfo/UserBg")
    void userBg(@Query("userBg") int userBg,  @Query("userId") int userId, @Query("schoolId") int schoolId,Callback<UserInfoDt> callback);

    /**
     * 通过User获取一个用戶信息
     *
     */
    @POST("/api/UserInfo/School")
    void school(@Query("userId") int userId,  @Query("schoolId") int schoolId,Callback<UserInfoDt> callback);
}
