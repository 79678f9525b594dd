/*
 * Holds the AI tab's StateLiveData. getAiInfo launches a viewModelScope coroutine that passes that
 * instance to NetworkRepository.loadAi, and AiFragment observes the same instance through
 * getAiLiveData.
 */
package com.renvozo.dalvovia.ui.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.AiRepo
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.launch

class AiViewModel : ViewModel() {
    private val aiLiveData = StateLiveData<AiRepo>()

    fun getAiInfo() {
        viewModelScope.launch {
            NetworkRepository.getInstance().loadAi(getAiLiveData())
        }
    }

    fun getAiLiveData(): StateLiveData<AiRepo> {
        return aiLiveData
    }
}
