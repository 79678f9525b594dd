/*
 * Builds the window configs that the subscription windows read, and answers lookups for them.
 * createServeConfig turns a registered config into serve form, and ConfigStore keeps those configs
 * under the scene key plus the app id. getServeConfig reads ConfigStore's maps and returns a copy
 * that carries the caller's type, scene, point args and callback; getWindowConfig and
 * buildServeConfig both go through it. The server fallback parses ConfigCache once into
 * serverConfigs and keeps that map until reset clears it.
 */
package com.renvozo.library.mtsubxml.config

import app.billing.model.GetConfigAllData
import app.subscription.bridge.config.AppConfig
import app.subscription.util.ConfigCache
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.talnenix.core.gson.GsonUtils

/**
 * Turns a registered TalneNixWindowConfig into the form the windows read, and finds the config for
 * a scene: the one registered under the scene key and app id, else the one registered without a key,
 * else the scene's config in the server's cached app config.
 */
object WindowConfigHelper {

    /** Scene configs read from the cached server config; dropped by [reset]. */
    @Volatile
    private var serverConfigs: Map<String, String>? = null

    @JvmStatic
    fun createServeConfig(config: TalneNixWindowConfig): TalneNixWindowConfigForServe {
        // Image fields are stored as strings through toString, and the banner style becomes a
        // number: SIMPLE gives 1, and every other style gives 2.
        val serve = TalneNixWindowConfigForServe(
            appId = config.appId,
            vipGroupId = config.vipGroupId,
            entranceBizCode = config.entranceBizCode,
            headBackgroundImage = config.headBackgroundImage.toString(),
            alertBackgroundImage = config.alertBackgroundImage.toString(),
            vipManagerImage = config.vipManagerImage.toString(),
            isFillBigData = config.isFillBigData,
            vipWindowCallback = config.vipWindowCallback,
            isFillBigDataAll = config.isFillBigDataAll,
            entranceBizCodeGroup = config.entranceBizCodeGroup,
            vipLogoImage = config.vipLogoImage.toString(),
            contactUsViewVisible = config.contactUsViewVisible,
            friendBuyViewVisible = config.friendBuyViewVisible,
            friendBuyColor = config.friendBuyColor,
            faqViewVisible = config.faqViewVisible,
            redeemCodeViewVisible = config.redeemCodeViewVisible,
            renewalManagementVisible = config.renewalManagementVisible,
            vipPrivacyVisible = config.vipPrivacyVisible,
            serviceViewVisible = config.serviceViewVisible,
            vipAgreementVisible = config.vipAgreementVisible,
            paySucceedDialogInvisible = config.paySucceedDialogInvisible,
            retainDialogVisible = config.retainDialogVisible,
            googleToken = config.googleToken,
            useRedeemCodeSuccessImage = config.useRedeemCodeSuccessImage.toString(),
            useRedeemCodeUserBackgroundImage = config.useRedeemCodeUserBackgroundImage.toString(),
            activityId = config.activityId,
            bannerType = if (config.bannerType == TalneNixWindowConfig.BannerStyleType.SIMPLE) 1 else 2,
            subPayDialogStyleType = config.subPayDialogStyleType,
            payCheckDelayTime = config.payCheckDelayTime,
            payDialogOkCountDown = config.payDialogOkCountDown,
            isShowPayWindowByNewActivity = config.isShowPayWindowByNewActivity,
            isOversea = config.isOversea,
            mdBackgroundImage = config.mdBackgroundImage.toString(),
            meidouIcon = config.meidouIcon,
            giftImage1 = config.giftImage1,
            giftImage2 = config.giftImage2,
            isDarkModel = config.isDarkModel,
            vipAgreementUrl = config.vipAgreementUrl,
            upLevelImage = config.upLevelImage,
            headBackgroundImageForPayWindows = config.headBackgroundImageForPayWindows.toString(),
            headBackgroundImageForMYWindows = config.headBackgroundImageForMYWindows.toString(),
            vipCenterBackgroundImage = config.vipCenterBackgroundImage.toString(),
            retainDialogPics = config.retainDialogPics,
            pointArgs = config.pointArgs
        )
        // The theme path and the function code and count are not constructor arguments, so they
        // are set on the built object. getServeConfig carries them over to its copy by hand.
        serve.themePathInt = config.themePath
        serve.functionModel.functionCode = config.functionCode
        serve.functionModel.functionCount = config.functionCount
        return serve
    }

    /**
     * The config for configKey and appId as a copy, with the caller's point args and callback (else
     * the callback registered for the key), or null when there is none.
     */
    @JvmStatic
    @JvmOverloads
    fun getServeConfig(
        configKey: String,
        appId: String,
        args: TalneNixWindowConfig.PointArgs? = null,
        callback: TalneNixXml.VipWindowCallback? = null,
        callerType: String = "0"
    ): TalneNixWindowConfigForServe? {
        val configs = ConfigStore.getXmlConfigs()
        // The key is the scene key with the app id appended: scene "vip" and app "1001" look up
        // "vip1001". The config registered without a key is taken only when the scene is empty,
        // when the scene is the default key itself, or when that config's own app id prints as the
        // asked one. For app "1002", a default registered for 1001 is passed over and the server
        // config is tried instead.
        val found = (configs[configKey + appId] as? TalneNixWindowConfigForServe)
            ?: (configs[ConfigStore.getCurrentKey()] as? TalneNixWindowConfigForServe)
                ?.takeIf { configKey.isEmpty() || configKey == ConfigStore.getCurrentKey() || it.appId.toString() == appId }
            ?: serverConfig(configKey, appId)
            ?: return null
        // An empty configKey keeps the scene the found config already had. The caller gets a copy,
        // and the stored config stays as it was.
        val serve = found.copy(callerType = callerType, appScene = configKey.ifEmpty { found.appScene })
        serve.themePathInt = found.themePathInt
        // The copy points at the same functionModel object as the stored config, so a change to
        // its fields shows in both.
        serve.functionModel = found.functionModel
        // Without args, the copy keeps the point args it took from the found config.
        if (args != null) {
            serve.pointArgs = args
        }
        // Callbacks are tried in this order: the caller's, then the one registered for the same
        // scene key plus app id, then the found config's own.
        serve.vipWindowCallback = callback
            ?: ConfigStore.getVipWindowCallbacks()[configKey + appId]
            ?: found.vipWindowCallback
        return serve
    }

    /** The config an H5 page asks for by scene and app id. */
    @JvmStatic
    fun getWindowConfig(scene: String, appId: String, payAccess: String = "0"): TalneNixWindowConfigForServe? =
        getServeConfig(scene, appId, callerType = payAccess)

    /**
     * Passes bizSource as the scene key and lang as the app id, so lang must match the way the
     * config was keyed.
     */
    @JvmStatic
    fun buildServeConfig(bizSource: String, lang: String, callerType: String = "0"): TalneNixWindowConfigForServe? =
        getServeConfig(bizSource, lang, callerType = callerType)

    /** Drops the scene configs read from the server config, so the next lookup reads it again. */
    @JvmStatic
    fun reset() {
        // serverConfigs is volatile, so a reset on one thread is seen by the next lookup on
        // another.
        serverConfigs = null
    }

    private fun serverConfig(scene: String, appId: String): TalneNixWindowConfigForServe? {
        // An empty scene never reaches the server configs and does not start their loading.
        if (scene.isEmpty()) return null
        // The map is loaded when first needed and then kept. An empty map, from a missing context
        // or an unreadable cache, is kept as well, so nothing is read again until reset.
        val configs = serverConfigs ?: loadServerConfigs().also { serverConfigs = it }
        val json = configs[scene] ?: return null
        val serve = GsonUtils.safeParse(json, TalneNixWindowConfigForServe::class.java) ?: return null
        // -1 marks a config that has no app id of its own, and it takes the asked one: "1001"
        // gives 1001, while a non-numeric id leaves -1.
        if (serve.appId == -1L) {
            serve.appId = appId.toLongOrNull() ?: -1L
        }
        return serve
    }

    private fun loadServerConfigs(): Map<String, String> {
        val context = AppConfig.getApplicationContext() ?: return emptyMap()
        val data = GsonUtils.safeParse(ConfigCache.loadConfig(context), GetConfigAllData.Data::class.java)
            ?: return emptyMap()
        // When a key appears twice in the server list, associate keeps the later value.
        return data.configs.associate { it.key to it.value }
    }
}
