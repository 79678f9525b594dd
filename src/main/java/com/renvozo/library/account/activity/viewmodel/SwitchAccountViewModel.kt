/*
 * Fetches the available account histories through the model inside the view model's coroutine
 * scope. A non-null result replaces the adapter's list, and a null one leaves it unchanged.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.activity.model.SwitchAccountModel
import kotlinx.coroutines.launch

class SwitchAccountViewModel(application: Application) : BaseViewModel(application) {
    private val model = SwitchAccountModel(application)

    /**
     * Must be assigned before a fetch completes, or the lateinit read throws.
     */
    lateinit var adapter: SwitchAccountAdapter

    fun getAvailableHistoryBeanList(onlyShowVip: Boolean) {
        viewModelScope.launch {
            model.getAvailableHistoryBeanList(onlyShowVip)?.also { list ->
                adapter.accountList = list
            }
        }
    }
}
