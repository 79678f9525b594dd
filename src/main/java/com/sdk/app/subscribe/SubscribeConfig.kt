package com.sdk.app.subscribe

/**
 * The app's keys in the subscription SDK: the key of its VIP window configuration and its app id
 * (as a string) on the subscription server.
 */
object SubscribeConfig {

    private const val CONFIG_KEY = "dalvovia_vip"

    private const val APP_KEY = "6829803307023000000"

    @JvmStatic
    fun getConfigKey(): String = CONFIG_KEY

    @JvmStatic
    fun getAppKey(): String = APP_KEY
}
