package com.renvozo.dalvovia.base

/**
 *  自定义数据状态
 */
enum class DataState {
    /**
     * executeResp assigns only SUCCESS, EMPTY or ERROR from these.
     */
    STATE_CREATE, //创建UI
    STATE_LOADING, //加载中
    STATE_SUCCESS, //成功
    STATE_COMPLETED, //完成
    STATE_EMPTY, //数据为空
    STATE_FAILED, //一般错误
    STATE_ERROR, //加载数据失败
    STATE_UNKNOWN, //未知
}
