package com.renvavio.schoolapp.Rda;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface CollService {

    /**
     * 收藏或取消
     *
     * @param user     收藏的用户
     * @param good    收藏的物品
     * @param callback
     */
    @POST("/api/Collections/Coll")
    void coll(@Query("user") int user, @Query("good") int good, @Query("goodUser") int goodUser, Callback<Integer> callback);


    /**
     * 是否已收藏
     *
     * @param user     用户
     * @param good    物品
     * @param callback
     */
    @POST("/api/Collections/IsColl")
    void isColl(@Query("user") int user, @Query("good") int good, Callback<Integer> callback);
}
