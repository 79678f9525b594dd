/*
 * Holds the tool list as a StateLiveData and, when asked, launches a coroutine in the view model's
 * scope that has the network repository load into it.
 */
package com.renvozo.dalvovia.ui.tool

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.ToolListRepo
import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.launch

class ToolViewModel : ViewModel() {
    val toolList = StateLiveData<ToolListRepo>()

    fun getToolInfo() {
        viewModelScope.launch {
            NetworkRepository.getInstance().loadToolInfo(toolList)
        }
    }
}
