/*
 * Fetches carousel banners by posting a BaseBody to the endpoint root, and the BannerResult
 * arrives on the callback.
 */
package com.renvavio.schoolapp.Rda;

import com.renvavio.schoolapp.Dto.BaseBody;
import com.renvavio.schoolapp.Rda.model.BannerResult;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface BannerService {

    /**
     *	获取轮播图
     *
     */
    @POST("/")
    void getBanners(@Body BaseBody baseBody, Callback<BannerResult> callback);

}
