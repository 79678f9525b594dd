package com.renvozo.finance.data.http;

/**
 * 服务器类型
 */
public enum HostType {
    /**
     * 预发布环境
     */
    PRE,
    /**
     * beta环境
     */
    BETA,
    /**
     * 线上环境
     */
    ONLINE,
}
