/*
 * Loads pages of SelectedInfo for one category through ApiService.getSelectedList for the Paging
 * library, starting at page 1 with 20 items per page, and turns a non-success response code or any
 * thrown exception into LoadResult.Error.
 */
package com.renvozo.dalvovia.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.ApiService
import com.renvozo.dalvovia.model.SelectedInfo
import com.renvozo.dalvovia.model.SelectedResponse
import com.renvozo.dalvovia.network.ApiException

/**
 * 精选数据源 PagingSource
 */
class SelectedPagingSource(
    private val service: ApiService,
    private val categoryId: Int
) : PagingSource<Int, SelectedInfo>() {

    override fun getRefreshKey(state: PagingState<Int, SelectedInfo>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // An anchor page loaded with key 3 has prevKey 2 or nextKey 4, so both give 3; a null
            // result makes load start again at page 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SelectedInfo> {
        val page = params.key ?: 1
        return try {
            val resp = service.getSelectedList(categoryId, page, 20)
            if (resp.code == 100000) {
                val data = resp.data as SelectedResponse
                // Another page is offered only when this one was full: page 2, count 5 and 20
                // items give nextKey 3, while 12 items end paging.
                val hasNextPage = data.list.isNotEmpty()
                        && page < data.count
                        && data.list.size >= 20
                LoadResult.Page(
                    data = data.list,
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (hasNextPage) page + 1 else null
                )
            } else {
                LoadResult.Error(ApiException(resp.code, resp.message))
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
