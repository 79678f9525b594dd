/*
 * Declares the Retrofit POST endpoints the app calls, each a suspend function whose reply is
 * parsed into a BaseResp wrapper around the payload type. Callers obtain an implementation through
 * getApi, which asks RetrofitClient to build one. Most calls send an empty body. The selected list
 * and the discount query send form fields.
 */
package app.api

import com.renvozo.dalvovia.base.BaseResp
import com.renvozo.dalvovia.model.AiRepo
import com.renvozo.dalvovia.model.BannerListResponse
import com.renvozo.dalvovia.model.OrderSelectedResponse
import com.renvozo.dalvovia.model.QueryUserDiscountRepo
import com.renvozo.dalvovia.model.SelectedResponse
import com.renvozo.dalvovia.model.ToolListRepo
import com.renvozo.dalvovia.model.TypeListResponse
import com.renvozo.dalvovia.model.UpdateResponse
import com.renvozo.dalvovia.model.VipCenterInfoRepo
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.network.RetrofitClient
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Paths with a leading slash resolve from the host root and ignore any path in the base URL, while
 * paths without one are resolved relative to the base URL, so the two styles here differ only when
 * the base URL has a path.
 */
interface ApiService {

    companion object {
        fun getApi(): ApiService {
            // The !! turns a null from createService into a NullPointerException in the caller of
            // getApi.
            return RetrofitClient.createService(ApiService::class.java)!!
        }
    }
    /**
     * 获取类型列表
     */
    @POST("app/idphoto/type_list")
    suspend fun getTypeList(): BaseResp<TypeListResponse>

    /**
     * 获取首页工具列表
     */
    @POST("/app/idphoto/small_home")
    suspend fun getSmallHome(): BaseResp<ToolListRepo>

    /**
     * 获取 AI 玩法首页
     */
    @POST("/app/idphoto/ai_play_home")
    suspend fun getAiPlayHome(): BaseResp<AiRepo>

    /**
     * 升级功能
     */

    @POST("app/idphoto/upgrade")
    suspend fun getUpgradeInfo(): BaseResp<UpdateResponse>

    @POST("app/idphoto/open_screen_ad")
    suspend fun getOpenScreenAd(): BaseResp<SplashInfo>

    //首页轮播
    @POST("app/banner_list")
    suspend fun getBannerList(): BaseResp<List<BannerListResponse>>

    @FormUrlEncoded
    @POST("app/idphoto/selected")
    suspend fun getSelectedList(
        @Field("type") type: Int,
        @Field("page") page: Int,
        @Field("limit") limit: Int
    ): BaseResp<SelectedResponse>

    /**
     * 我的订单
     */
    @POST("app/my/order/selected")
    suspend fun getMyOrderSelected(): BaseResp<OrderSelectedResponse>

    /**
     * 查询VIP优惠价格
     */
    @FormUrlEncoded
    @POST("/app/order/query_user_discount")
    suspend fun queryUserDiscount(@Field("activity_type") activityType: Int): BaseResp<QueryUserDiscountRepo>

    /**
     * 会员中心
     */
    @POST("/app/idphoto/user/vip_center")
    suspend fun getVipCenterInfo(): BaseResp<VipCenterInfoRepo>
}
