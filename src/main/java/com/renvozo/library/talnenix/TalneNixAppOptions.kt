/*
 * Holds the settings the SDK is initialised with, built either directly or through Builder, whose
 * private-constructor path copies every builder field into the options. Constructing an instance
 * by either path also replaces the global Logger2 handler according to the API environment, so the
 * last options created decide logging. Some builder setters write to AppConfig at once rather than
 * waiting for build.
 */
package com.renvozo.library.talnenix

import app.subscription.bridge.config.AppConfig
import log.core.LogcatHandler
import log.core.Logger2

/**
 * TalneNix 初始化配置项
 */
class TalneNixAppOptions(
    /**
     * API 请求的接口环境，默认为 ApiEnvironment.PRE
     */
    val apiEnvironment: ApiEnvironment,
    /**
     * 用户登录ID组合accessToken
     */
    var userIdAccessToken: String?,
    /**
     * 隐私模式
     */
    var privacyControl: Boolean,
    /**
     * 调试模式
     */
    var debugMode: Boolean,
    /**
     * 过期时间
     */
    var expireTime: Long,
    /**
     * 设置渠道
     */
    val channelCode: String?,
    val webHost: String?,
    val serverHost: String?,
) {

    private constructor(builder: Builder) : this(
        builder.apiEnvironment,
        builder.userIdAccessToken,
        builder.privacyControl,
        builder.debugMode,
        builder.expireTime,
        builder.channelCode,
        builder.webHost,
        builder.serverHost,
    )

    enum class ApiEnvironment {
        PRE, BETA, ONLINE, DEV
    }

    /**
     * ONLINE gets a LogcatHandler built with 7 and every other environment one built with 2; the
     * when covers all four enum values.
     */
    init {
        when (apiEnvironment) {
            ApiEnvironment.BETA, ApiEnvironment.PRE, ApiEnvironment.DEV ->
                Logger2.setHandler(LogcatHandler(2))
            ApiEnvironment.ONLINE ->
                Logger2.setHandler(LogcatHandler(7))
        }
    }

    class Builder {
        /**
         * Unless a setter changes them, options start with the PRE environment, privacy control
         * on, debug off and an expire time of 0.
         */
        var apiEnvironment: ApiEnvironment = ApiEnvironment.PRE
        var userIdAccessToken: String? = null
        var privacyControl: Boolean = true
        var debugMode: Boolean = false
        var expireTime: Long = 0L
        var channelCode: String? = null
        /**
         * channelCode, serverHost and webHost have no fluent setter here, so they reach build only
         * by assigning these vars directly.
         */
        var serverHost: String? = null
        var webHost: String? = null

        fun build(): TalneNixAppOptions {
            return TalneNixAppOptions(this)
        }

        fun setApiEnvironment(apiEnvironment: ApiEnvironment): Builder {
            this.apiEnvironment = apiEnvironment
            return this
        }

        /**
         * The app id goes to AppConfig immediately and is kept neither on the builder nor on the
         * built options.
         */
        fun setAppId(appId: String): Builder {
            AppConfig.record(appId)
            return this
        }

        fun setDebugModeAndExpireTime(debugMode: Boolean, expireTime: Long): Builder {
            this.debugMode = debugMode
            this.expireTime = expireTime
            // Besides storing both values, the expire time is recorded in AppConfig as its decimal
            // string, so 3600 becomes "3600".
            AppConfig.record(expireTime.toString())
            return this
        }

        fun setPrivacyControl(privacyControl: Boolean): Builder {
            this.privacyControl = privacyControl
            return this
        }

        fun setUserIdAccessToken(userIdAccessToken: String?): Builder {
            this.userIdAccessToken = userIdAccessToken
            return this
        }
    }

    override fun toString(): String {
        return "TalneNixAppOptions(apiEnvironment='$apiEnvironment',userIdAccessToken='$userIdAccessToken',privacyControl='$privacyControl')"
    }

    fun setChannelCode(channelCode: String) {

    }

    enum class Channel {
        DEFAULT, GOOGLE, ALL
    }

    fun setServerHost(serverHost: String) {
    }

    fun setWebHost(webHost: String) {
    }
}
