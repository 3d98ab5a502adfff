/*
 * Retrofit definition of the goods endpoints for paging, collection paging, counters, listing
 * state, publishing and editing. Every method except getMerClassForFinds is asynchronous and hands
 * its result to the trailing Callback. Several methods post to the endpoint root "/", so only the
 * body type and the expected reply tell them apart.
 */
package com.renvavio.schoolapp.Rda;

import com.renvavio.schoolapp.Dto.AddGoodDt;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserType;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface GoodsService {

    /**
     * 分页查询物品
     */
    @POST("/api/Goods/PageGood")
    void page(@Query("page") int page, @Query("size") int size, @Body  Map condition, Callback<List<GoodsDt>> callback);

    /**
     * 拾愿数量加一
     */
    @POST("/api/Goods/Around")
    void Around(@Query("user") int user, @Query("good") int good, @Query("currId") int currId,  Callback<Integer> callback);

    /**
     * 分页查询物品
     */
    @POST("/")
    void getGoodsPageForMerClass(@Body GoodsCondition goodsCondition, Callback<List<GoodsDt>> callback);


    /**
     * 分页查询物品的类型
     */
    @POST("/")
    void getMerClassForFind(@Body GoodsCondition goodsCondition, Callback<List<GoodsClassDt>> callback);

    /**
     * 通过Type和UserId查询服务信息
     */
    @POST("/")
    void getServicesForMerClass(@Body GoodsCondition goodsCondition, Callback<GoodsDt> callback);

    /**
     * 通过Type和UserId查询收藏的信息
     */
    @POST("/")
    void getCollInfoForMerClass(@Body GoodsCondition goodsCondition, Callback<GoodsDt> callback);


    /**
     * 通过GoodsId查询收藏
     */
    @POST("/")
    void getCollInfoForUserGoods(@Body GoodsCondition goodsCondition, Callback<GoodsDt> callback);

    /**
     * 收藏分页
     */
    @POST("/api/Goods/PageCollGood")
    void collPage(@Query("user") int user, @Query("page") int page, @Query("size") int size, @Query("type") int type, Callback<List<GoodsDt>> callback);

    /**
     * Posts an untyped map to the endpoint root, where Gson writes its entries as the JSON body
     * and the reply is parsed as UserType.
     */
    @POST("/")
    void getUserType(@Body Map map, Callback<UserType> callback);

    @POST("/")
    void getGoodsPage(@Body Map map, Callback<List<GoodsDt>> callback);

    /**
     * This method has no Callback, so Retrofit runs it synchronously on the calling thread and
     * throws RetrofitError on failure, which means it must not run on the Android main thread.
     */
    @POST("/")
    List<GoodsClassDt> getMerClassForFinds(@Body GoodsCondition goodsCondition);

    /**
     * 更新物品上下架状态
     */
    @POST("/api/Goods/UpDealState")
    void DealState(@Query("user") int user, @Query("good") int good, @Query("state") int state, Callback<Integer> callback);

    /**
     * 发布形象商品
     */
    @POST("/api/Goods/AddGood")
    void publish(@Body AddGoodDt addGoodDt, Callback<String> callback);


    /**
     * 修改形象商品
     */
    @POST("/api/Goods/UpGood")
    void update(@Body AddGoodDt addGoodDt, Callback<Integer> callback);


    /**
     * 发布信息
     */
    @POST("/api/Goods/AddInfoGood")
    void publishInfo(@Body AddGoodDt addGoodDt, Callback<String> callback);


    /**
     * 修改信息
     */
    @POST("/api/Goods/UpInfoGood")
    void updateInfo(@Body AddGoodDt addGoodDt, Callback<Integer> callback);
}
