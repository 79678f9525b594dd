/*
 * Loads member-center info for a screen: requestData starts a coroutine that is cancelled with the
 * ViewModel and passes data to the repository, which fills it for observers.
 */
package com.renvozo.dalvovia.model.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.VipCenterInfoRepo
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.launch

class MemberCenterModel : ViewModel() {

    val data = StateLiveData<VipCenterInfoRepo>()

    fun requestData() {
        viewModelScope.launch {
            NetworkRepository.getInstance().loadVipCenterInfo(data)
        }
    }
}
