/*
 * Runs a suspend request on the IO dispatcher and turns its outcome into a BaseResp with a
 * DataState. It always posts that response to the given StateLiveData.
 */
package com.renvozo.dalvovia.base

import com.renvozo.dalvovia.support.StateLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository {

    /**
     * 执行网络请求
     */
    suspend fun <T> executeResp(
        block: suspend () -> BaseResp<T>,
        data: StateLiveData<T>,
    ) {
        withContext(Dispatchers.IO) {
            var resp = BaseResp<T>().apply {
                dataState = DataState.STATE_LOADING
            }
            try {
                //开始请求
                resp = block()
                //校验数据
                val state = resp.data
                //code错误
                resp.dataState = if (resp.code != 100000) {
                    DataState.STATE_ERROR
                } else if (state == null || (state is List<*> && state.isEmpty())) {//data为空/List为空
                    DataState.STATE_EMPTY
                } else {
                    DataState.STATE_SUCCESS
                }
            } catch (e: Exception) {
                // If block throws, resp is still the LOADING placeholder, so the posted response
                // carries code -1, no data and the exception.
                resp.dataState = DataState.STATE_ERROR
                resp.error = e
            } finally {
                //请求结果
                data.postValue(resp)
            }
        }
    }
}
