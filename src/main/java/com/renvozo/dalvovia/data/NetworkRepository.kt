/*
 * Gives the app shared access to backend requests. Each suspend method wraps one ApiService call
 * in a lambda and hands it, with the caller's StateLiveData, to the inherited executeResp, so
 * results reach observers of that StateLiveData rather than being returned. Callers get the single
 * shared object through getInstance and must call these methods from a coroutine. typeSelected
 * differs: it returns a paged Flow backed by SelectedPagingSource.
 */
package com.renvozo.dalvovia.data

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.api.ApiService
import com.renvozo.dalvovia.base.BaseRepository
import com.renvozo.dalvovia.model.AiRepo
import com.renvozo.dalvovia.model.BannerListResponse
import com.renvozo.dalvovia.model.OrderSelectedResponse
import com.renvozo.dalvovia.model.QueryUserDiscountRepo
import com.renvozo.dalvovia.model.SelectedInfo
import com.renvozo.dalvovia.model.ToolListRepo
import com.renvozo.dalvovia.model.TypeListResponse
import com.renvozo.dalvovia.model.UpdateResponse
import com.renvozo.dalvovia.model.VipCenterInfoRepo
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.flow.Flow

class NetworkRepository : BaseRepository() {

    companion object {

        private var instance: NetworkRepository? = null

        /**
         * Double-checked locking: the outer null test skips the lock once the object exists, and
         * the inner test stops two threads that both saw null from each creating one.
         */
        fun getInstance(): NetworkRepository {
            if (instance == null) {
                synchronized(NetworkRepository::class.java) {
                    if (instance == null) {
                        instance = NetworkRepository()
                    }
                }
            }
            // The assertion holds because instance is assigned just above and is never set back to
            // null anywhere in this class.
            return instance!!
        }

    }

    /**
     * splashData 闪屏
     */
    suspend fun loadSplash(data: StateLiveData<SplashInfo>) {
        // The request is passed as a lambda, so executeResp decides when the API call actually
        // runs.
        executeResp({ ApiService.getApi().getOpenScreenAd() }, data)
    }

    suspend fun checkUpdate(data: StateLiveData<UpdateResponse>) {
        executeResp({ ApiService.getApi().getUpgradeInfo() }, data)
    }

    suspend fun orderList(data: StateLiveData<OrderSelectedResponse>) {
        executeResp({ ApiService.getApi().getMyOrderSelected() }, data)
    }

    suspend fun loadBanner(data: StateLiveData<List<BannerListResponse>>) {
        executeResp({ ApiService.getApi().getBannerList() }, data)
    }

    suspend fun loadToolInfo(data: StateLiveData<ToolListRepo>) {
        executeResp({ ApiService.getApi().getSmallHome() }, data)
    }

    suspend fun typeList(data: StateLiveData<TypeListResponse>) {
        executeResp({ ApiService.getApi().getTypeList() }, data)
    }

    /**
     * Paging may call pagingSourceFactory again for a fresh SelectedPagingSource after each
     * invalidation. Pages are requested ten items at a time, with no placeholders for rows that
     * are not yet loaded.
     */
    fun typeSelected(typeId: Int): Flow<PagingData<SelectedInfo>> = Pager(
        config = PagingConfig(
            pageSize = 10,
            enablePlaceholders = false,
        ),
        pagingSourceFactory = {
            SelectedPagingSource(ApiService.getApi(), typeId)
        }
    ).flow

    suspend fun loadAi(data: StateLiveData<AiRepo>) {
        executeResp({ ApiService.getApi().getAiPlayHome() }, data)
    }

    /**
     * 查询会员中心信息
     */
    suspend fun loadVipCenterInfo(data: StateLiveData<VipCenterInfoRepo>) {
        executeResp({ ApiService.getApi().getVipCenterInfo() }, data)
    }

    /**
     * 查询用户优惠信息
     */
    suspend fun loadQueryUserDiscountInfo(activityType: Int, data: StateLiveData<QueryUserDiscountRepo>) {
        executeResp({ ApiService.getApi().queryUserDiscount(activityType) }, data)
    }
}
