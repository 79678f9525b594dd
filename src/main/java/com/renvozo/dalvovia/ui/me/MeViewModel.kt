/*
 * Holds a state-carrying LiveData for an order list and fills it by handing that holder to the
 * shared repository's orderList call.
 */
package com.renvozo.dalvovia.ui.me

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.OrderSelectedResponse
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeViewModel : ViewModel() {
    val orderLiveData: StateLiveData<OrderSelectedResponse> = StateLiveData()
    fun loadOrderList() {
        // This runs on the IO dispatcher inside viewModelScope, so the request is cancelled when
        // the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            NetworkRepository.getInstance().orderList(orderLiveData)
        }
    }
}
