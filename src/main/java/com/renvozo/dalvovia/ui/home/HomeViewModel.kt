/*
 * Holds three StateLiveData holders and fills each one by launching a coroutine in viewModelScope
 * that hands the holder to the matching NetworkRepository call. The UI observes the fields and may
 * call the load methods in any order, since each launch is independent and is cancelled when the
 * ViewModel is cleared.
 */
package com.renvozo.dalvovia.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.BannerListResponse
import com.renvozo.dalvovia.model.QueryUserDiscountRepo
import com.renvozo.dalvovia.model.TypeListResponse
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    val typeList = StateLiveData<TypeListResponse>()
    val bannerListData = StateLiveData<List<BannerListResponse>>()
    val userDiscount = StateLiveData<QueryUserDiscountRepo>()

    fun loadBannerList() {
        viewModelScope.launch {
            NetworkRepository.getInstance().loadBanner(bannerListData)
        }
    }

    fun loadTableList() {
        viewModelScope.launch {
            NetworkRepository.getInstance().typeList(typeList)
        }
    }

    fun queryUserDiscount(activityType: Int) {
        viewModelScope.launch {
            NetworkRepository.getInstance().loadQueryUserDiscountInfo(activityType, userDiscount)
        }
    }
}
