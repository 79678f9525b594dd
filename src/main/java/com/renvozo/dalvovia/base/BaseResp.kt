package com.renvozo.dalvovia.base

/**
 * 数据状态封装类
 */
class BaseResp<T> {
    /**
     * 数据状态
     */
    var dataState: DataState? = null

    /**
     * code
     */
    var code = -1

    /**
     * message
     */
    var message: String? = null

    /**
     * 成功数据
     */
    var data: T? = null

    /**
     * 错误信息
     */
    var error: Throwable? = null
}
