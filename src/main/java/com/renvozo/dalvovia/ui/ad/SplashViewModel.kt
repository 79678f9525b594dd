/*
 * Holds the splash StateLiveData. getSplashImage launches a viewModelScope coroutine that hands
 * that same instance to NetworkRepository.loadSplash, so observers of getSplashLiveData see
 * whatever the repository delivers.
 */
package com.renvozo.dalvovia.ui.ad

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.launch

class SplashViewModel: ViewModel() {
    private val splashLiveData = StateLiveData<SplashInfo>()

    fun getSplashImage(){
        viewModelScope.launch {
            NetworkRepository.getInstance().loadSplash(getSplashLiveData())
        }
    }

    fun getSplashLiveData(): StateLiveData<SplashInfo> {
        return splashLiveData
    }

}
