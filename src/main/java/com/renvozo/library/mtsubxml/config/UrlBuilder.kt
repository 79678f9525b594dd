package com.renvozo.library.mtsubxml.config

import android.net.Uri
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.ac.ACValue

/** The subscription web pages' addresses, on the subscription server's host. */
object UrlBuilder {

    /**
     * The recharge/subscription page for an app and scene: source, the product to pick
     * (autoVipBySkuId, 0 for none), the dark style and the caller's extra query parameters.
     */
    @JvmStatic
    fun buildRechargeUrl(
        source: Int,
        autoVipBySkuId: Int,
        appId: Long,
        configKey: String,
        isDarkModel: Boolean,
        map: Map<String, String>?
    ): String {
        val builder = Uri.parse(ACValue.getWebBaseUrl(AppConfig.apiEnvironment.ordinal) + "/recharge").buildUpon()
            .appendQueryParameter("app_id", appId.toString())
            .appendQueryParameter("scene", configKey)
            .appendQueryParameter("source", source.toString())
            .appendQueryParameter("dark", if (isDarkModel) "1" else "0")
        if (autoVipBySkuId != 0) {
            builder.appendQueryParameter("auto_vip_by_sku_id", autoVipBySkuId.toString())
        }
        map?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}
