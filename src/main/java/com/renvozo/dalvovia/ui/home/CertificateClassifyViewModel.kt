/*
 * Supplies the fragment's paged list: each loadPagingData call gets the repository's flow for a
 * category and caches it in viewModelScope, so every call creates a separate cache.
 */
package com.renvozo.dalvovia.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.renvozo.dalvovia.data.NetworkRepository
import com.renvozo.dalvovia.model.SelectedInfo
import kotlinx.coroutines.flow.Flow

/**
 * 证件分类数据ViewModel
 */
class CertificateClassifyViewModel : ViewModel() {
    fun loadPagingData(categoryId: Int): Flow<PagingData<SelectedInfo>> {
        return NetworkRepository.getInstance().typeSelected(categoryId).cachedIn(viewModelScope)
    }
}
