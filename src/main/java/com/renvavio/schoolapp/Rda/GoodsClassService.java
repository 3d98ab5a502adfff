/*
 * Two asynchronous GET calls with no parameters, one returning the list of goods classes and the
 * other the list of school-life classes, each to its own callback.
 */
package com.renvavio.schoolapp.Rda;

import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.SchoolClassDt;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface GoodsClassService {

    /**
     * 查询商业分类
     */
    @GET("/api/goodsClass/GetGoodsClass")
    void List(Callback<List<GoodsClassDt>> callback);

    /**
     * 查询校园生活分类
     */
    @GET("/api/SchoolClass/GetSchoolClass")
    void SchoolList(Callback<List<SchoolClassDt>> callback);
}
