package com.renvozo.library.mtsubxml.util

import app.billing.model.GetConfigAllData
import app.subscription.bridge.config.AppConfig
import app.subscription.util.ConfigCache
import com.renvozo.library.talnenix.core.gson.GsonUtils
import org.json.JSONObject

/** The scene configs of the server's cached app config, each as a map (what a web page is given). */
object SceneConfigHolder {

    /** Scene key to its config fields; null before init or without a cached config. */
    @JvmStatic
    fun sceneConfigs(): Map<String, MutableMap<String, Any?>>? {
        val context = AppConfig.getApplicationContext() ?: return null
        val data = GsonUtils.safeParse(ConfigCache.loadConfig(context), GetConfigAllData.Data::class.java) ?: return null
        return data.configs.associate { config ->
            val fields = HashMap<String, Any?>()
            try {
                val json = JSONObject(config.value)
                for (key in json.keys()) {
                    fields[key] = json.opt(key)
                }
            } catch (e: Exception) {
            }
            config.key to fields
        }
    }
}
