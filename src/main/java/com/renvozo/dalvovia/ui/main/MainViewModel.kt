/*
 * Exposes an UpdateResponse as StateLiveData that the UI observes; checkUpdate starts a
 * viewModelScope coroutine that passes the holder to NetworkRepository, so each call issues a new
 * check.
 */
package com.renvozo.dalvovia.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.UpdateResponse
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    val updateInfo = StateLiveData<UpdateResponse>()

    fun checkUpdate() {
        viewModelScope.launch {
            NetworkRepository.getInstance().checkUpdate(updateInfo)
        }
    }
}
