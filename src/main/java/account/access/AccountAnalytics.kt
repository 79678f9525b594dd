/*
 * Builds analytics parameter lists for the account login screens and sends them through
 * Teemo.trackEventShort under event names such as account_view, auth_result, login_result and
 * account_click. Most reports start from buildCommonParams, either directly or through buildParams
 * or buildScreenParams, and then append screen, login and result fields in a fixed order. The
 * shared mutable scenesEnter, together with AccountStatistics.sceneSwitch, is read at the moment
 * each common list is built, so it must be set before a report for its value to appear. Several
 * reports share the same SceneType-to-screen_type mapping and the same rule for login_platform:
 * the email platform is dropped and the three mobile operator names are translated.
 */
package account.access

import account.api.MeltaZa
import app.account.config.AccountConfig
import account.network.AccountStatistics
import analytics.core.Teemo
import analytics.model.activity.EventRecord
import analytics.model.activity.EventRecord.EventParam
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.open.MobileOperator.CMCC
import com.renvozo.library.account.open.MobileOperator.CTCC
import com.renvozo.library.account.open.MobileOperator.CUCC
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil

/**
 * 账号模块埋点上报
 */
internal object AccountAnalytics {

    /**
     * Object-wide value read by every buildCommonParams call; it stays in effect for all later
     * events until it is reassigned. Null or empty leaves scenes_enter out.
     */
    var scenesEnter: String? = null

    /**
     * Encodes a boolean as the string "1" or "0", the form used for abroad, is_agree and
     * is_register.
     */
    fun toFlag(flag: Boolean) = if (flag) "1" else "0"

    /**
     * Returns a new list on each call, so callers can append to it without affecting other events.
     */
    fun buildCommonParams(): ArrayList<EventRecord.EventParam> {
        val list = arrayListOf(
            EventParam("platform_type", "app"),
            EventParam("account_sdk_version", "3.5.4"),
            EventParam("account_h5_version", "3.3.8.7"),
            EventParam("mainland_login_plan", AccountConfig.getMainlandLoginPlan().toString()),
            EventParam("abroad", toFlag(MeltaZa.isOverseas()))
        )
        // Read at report time rather than cached, so toggling the flag changes only the events
        // built afterwards.
        if (AccountStatistics.sceneSwitch) {
            list.add(EventParam("scene", "switch"))
        }
        if (!scenesEnter.isNullOrEmpty()) {
            list.add(EventParam("scenes_enter", scenesEnter))
        }
        return list
    }

    /**
     * Each optional argument adds its field only when non-null; carrierName must also be
     * non-empty. For example, buildParams("half", name) gives the common fields followed by
     * screen_type=half and screen_name=name.screenName.
     */
    fun buildParams(
        screenType: String?,
        screenName: ScreenName?,
        isAgree: Boolean? = null,
        currentAlert: ScreenName? = null,
        carrierName: String? = null
    ): ArrayList<EventParam> {
        val list = buildCommonParams()
        if (screenType != null) {
            list.add(EventParam("screen_type", screenType))
        }
        if (screenName != null) {
            list.add(EventParam("screen_name", screenName.screenName))
        }
        // Only null omits the field, so false still adds is_agree=0.
        if (isAgree != null) {
            list.add(EventParam("is_agree", toFlag(isAgree)))
        }
        if (currentAlert != null) {
            list.add(EventParam("current_alert", currentAlert.screenName))
        }
        if (!carrierName.isNullOrEmpty()) {
            list.add(EventParam("carrier_name", carrierName))
        }
        return list
    }

    @JvmStatic
    fun reportService(code: Int, subCode: Int, serviceType: String, fromCache: Boolean) {
        // Currently reports nothing.
    }

    /**
     * account_view: Account页面访问统计
     */
    @JvmStatic
    fun reportAccountView(accessPage: AccountAccessPage) {
        val params = buildCommonParams()
        // The page appends its own fields after the common ones, into the same list.
        accessPage.buildCommonParams(params)

        Teemo.trackEventShort(
            1,
            1020,
            "account_view",
            *params.toTypedArray()
        )
    }

    /**
     * auth_result: access授权统计
     */
    fun reportAuthResult(
        sceneType: SceneType,
        screenName: ScreenName,
        loginMethod: String?,
        loginPlatform: String?,
        errorCode: Int,
        uid: String? = null
    ) {
        // AD_HALF_SCREEN maps to activity_pop_up and HALF_SCREEN to half. Every other scene, such
        // as FULL_SCREEN, is reported as full.
        val screenType = when (sceneType) {
            SceneType.AD_HALF_SCREEN -> "activity_pop_up"
            SceneType.HALF_SCREEN -> "half"
            else -> "full"
        }

        val list = buildParams(screenType, screenName)
        if (!loginMethod.isNullOrEmpty()) {
            // The value "silence" is reported as "history". Any other non-empty method is passed
            // through unchanged, and a null or empty method adds no login_method.
            if ("silence" == loginMethod) {
                list.add(EventParam("login_method", "history"))
            } else {
                list.add(EventParam("login_method", loginMethod))
            }
        }
        if (!uid.isNullOrEmpty()) {
            list.add(EventParam("uid", uid))
        }
        // The email platform value adds no login_platform at all. The three operator names are
        // replaced by MobileOperator's statistics names: a loginPlatform equal to
        // CMCC.operatorName is sent as getStaticsOperatorName(CMCC). Any other value is sent as
        // given.
        if (!loginPlatform.isNullOrEmpty() && loginPlatform != MeltaZaPlatform.EMAIL.value) {
            when (loginPlatform) {
                CUCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CUCC)
                    )
                )
                CMCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CMCC)
                    )
                )
                CTCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CTCC)
                    )
                )
                else -> list.add(EventParam("login_platform", loginPlatform))
            }
        }
        // Always appended last before sending, including when errorCode is 0.
        list.add(EventParam("error_code", errorCode.toString()))
        Teemo.trackEventShort(
            1,
            1020,
            "auth_result",
            *list.toTypedArray()
        )
    }

    /**
     * login_result: 登录结果统计
     */
    @JvmStatic
    fun reportLoginResult(
        sceneType: SceneType,
        screenName: ScreenName,
        loginMethod: String,
        carrierName: String?,
        errorCode: Int,
        bean: MeltaZaLoginSuccessBean? = null
    ) {
        val screenType = when (sceneType) {
            SceneType.AD_HALF_SCREEN -> "activity_pop_up"
            SceneType.HALF_SCREEN -> "half"
            else -> "full"
        }
        val list = buildParams(screenType, screenName)
        // loginMethod is non-null here, so login_method is always present, unlike in
        // reportAuthResult, which skips an empty method.
        if (loginMethod == "silence") {
            list.add(EventParam("login_method", "history"))
        } else {
            list.add(EventParam("login_method", loginMethod))
        }
        // The carrier name fills login_platform in this event, not carrier_name. It goes through
        // the same email and operator rules as reportAuthResult.
        if (!carrierName.isNullOrEmpty() && carrierName != MeltaZaPlatform.EMAIL.value) {
            when (carrierName) {
                CUCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CUCC)
                    )
                )
                CMCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CMCC)
                    )
                )
                CTCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CTCC)
                    )
                )
                else -> list.add(EventParam("login_platform", carrierName))
            }
        }
        list.add(EventParam("error_code", errorCode.toString()))
        // The registration, uid and phone fields appear only when a bean is passed.
        // reportLoginSuccess always passes one, while failure reports usually leave it null.
        if (bean != null) {
            list.add(EventParam("is_register", toFlag(bean.isRegister_process)))
            // The uid is added only when the bean carries a user; it is formatted from user.id
            // through a string template.
            bean.user?.let {
                list.add(EventParam("uid", "${it.id}"))
            }

            // has_phone is added only when carrierName counts as a third-party account. Its value
            // is 1 or 0, depending on whether MeltaZaLoginThirdUtil finds a bound phone in the
            // bean.
            if (MeltaZaPlatform.isThirdPartAccount(carrierName)) {
                val hasPhone = if (MeltaZaLoginThirdUtil.hasBoundPhone(bean)) {
                    "1"
                } else {
                    "0"
                }
                list.add(EventParam("has_phone", hasPhone))
            }
        }
        Teemo.trackEventShort(
            1,
            1020,
            "login_result",
            *list.toTypedArray()
        )
    }

    /**
     * login_result: 登录成功统计，error_code 固定为 0
     */
    @JvmStatic
    fun reportLoginSuccess(
        sceneType: SceneType,
        screenName: ScreenName,
        loginMethod: String,
        carrierName: String?,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        // Success is a login_result whose error_code is fixed at 0.
        reportLoginResult(
            sceneType,
            screenName,
            loginMethod,
            carrierName,
            0,
            loginSuccessBean
        )
    }

    /**
     * 上报指定事件，附带页面参数和 map 中的参数
     */
    @JvmStatic
    fun reportEvent(
        eventName: String,
        screenType: String?,
        screenName: ScreenName?,
        map: Map<String, String>
    ) {
        val list = buildParams(screenType, screenName)
        // Map entries come after the page fields. A key that repeats an existing name, such as
        // screen_type, adds a second parameter rather than replacing the first.
        for (key in map.keys) {
            list.add(EventParam(key, map[key]))
        }
        Teemo.trackEventShort(
            1,
            1020,
            eventName,
            *list.toTypedArray()
        )
    }

    @JvmStatic
    fun reportElementClick(
        sceneType: SceneType,
        screenName: ScreenName,
        elementName: String,
        isAgree: Boolean?,
        carrierName: String?
    ) {
        // Forwards to reportClick, leaving currentAlert, loginMethod and loginPlatform null.
        reportClick(
            sceneType,
            screenName,
            elementName,
            isAgree,
            carrierName
        )
    }

    /**
     * Unlike buildParams, screen_type, screen_name and element_name are always added. sceneType is
     * already the string form here, such as "full". The optional fields follow in this order:
     * carrier_name, is_agree, current_alert.
     */
    @JvmStatic
    fun buildScreenParams(
        sceneType: String,
        screenName: ScreenName,
        elementName: String,
        isAgree: Boolean?,
        carrierName: String?,
        currentAlert: ScreenName?
    ): ArrayList<EventParam> {
        val list = buildCommonParams()
        list.add(EventParam("screen_type", sceneType))
        list.add(EventParam("screen_name", screenName.screenName))
        list.add(EventParam("element_name", elementName))
        if (!carrierName.isNullOrEmpty()) {
            list.add(EventParam("carrier_name", carrierName))
        }
        isAgree?.let {
            list.add(EventParam("is_agree", toFlag(it)))
        }
        currentAlert?.let {
            list.add(EventParam("current_alert", it.screenName))
        }
        return list
    }

    @JvmStatic
    fun reportClick(
        sceneType: SceneType,
        screenName: ScreenName,
        elementName: String,
        isAgree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginMethod: String? = null,
        loginPlatform: String? = null
    ) {
        // This when has no else branch and is used as a value, so Kotlin requires it to cover
        // every SceneType. Adding a new scene needs a branch here.
        val list = when (sceneType) {
            SceneType.FULL_SCREEN -> buildScreenParams(
                "full",
                screenName,
                elementName,
                isAgree,
                carrierName,
                currentAlert
            )
            SceneType.HALF_SCREEN -> buildScreenParams(
                "half",
                screenName,
                elementName,
                isAgree,
                carrierName,
                currentAlert
            )
            SceneType.AD_HALF_SCREEN -> buildScreenParams(
                "activity_pop_up",
                screenName,
                elementName,
                isAgree,
                carrierName,
                currentAlert
            )
        }

        // login_method is sent exactly as given, so "silence" is not renamed to "history" as it is
        // in the result events.
        if (!loginMethod.isNullOrEmpty()) {
            list.add(EventParam("login_method", loginMethod))
        }
        // Uses the same email exclusion and operator translation as the result events.
        if (!loginPlatform.isNullOrEmpty() && loginPlatform != MeltaZaPlatform.EMAIL.value) {
            when (loginPlatform) {
                CUCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CUCC)
                    )
                )
                CMCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CMCC)
                    )
                )
                CTCC.operatorName -> list.add(
                    EventParam(
                        "login_platform",
                        MobileOperator.getStaticsOperatorName(CTCC)
                    )
                )
                else -> list.add(EventParam("login_platform", loginPlatform))
            }
        }
        Teemo.trackEventShort(
            1,
            1020,
            "account_click",
            *list.toTypedArray()
        )
    }

    /**
     * account_click: Account点击统计
     */
    @JvmStatic
    fun reportAccountClick(
        accessPage: AccountAccessPage
    ) {
        // Shares the account_click event name with reportClick, but the fields come from the page
        // object instead of element arguments.
        val list = buildCommonParams()
        accessPage.buildCommonParams(list)

        Teemo.trackEventShort(
            1,
            1020,
            "account_click",
            *list.toTypedArray()
        )
    }

    /**
     * account_click  广告弹窗点击
     */
    @JvmStatic
    fun reportPopupClick(
        screenName: ScreenName,
        elementName: String,
        isAgree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginAppName: String? = null
    ) {
        // The screen type is fixed to activity_pop_up. login_app_name is appended last, and only
        // when it is non-empty.
        val list = buildScreenParams(
            "activity_pop_up", screenName, elementName, isAgree,
            carrierName, currentAlert
        )

        if (!loginAppName.isNullOrEmpty()) {
            list.add(EventParam("login_app_name", loginAppName))
        }
        Teemo.trackEventShort(
            1,
            1020,
            "account_click",
            *list.toTypedArray()
        )
    }

    /**
     * account_click  全屏点击
     */
    @JvmStatic
    fun reportFullClick(
        screenName: ScreenName,
        elementName: String,
        isAgree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginAppName: String? = null
    ) {
        // Same shape as reportPopupClick, with the screen type fixed to full.
        val list = buildScreenParams(
            "full", screenName, elementName, isAgree,
            carrierName, currentAlert
        )
        if (!loginAppName.isNullOrEmpty()) {
            list.add(EventParam("login_app_name", loginAppName))
        }
        Teemo.trackEventShort(
            1,
            1020,
            "account_click",
            *list.toTypedArray()
        )
    }

    /**
     * account_click  半屏点击
     */
    @JvmStatic
    fun reportHalfClick(
        screenName: ScreenName,
        elementName: String,
        isAgree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginAppName: String? = null
    ) {
        // Same shape as reportPopupClick, with the screen type fixed to half.
        val list = buildScreenParams(
            "half", screenName, elementName, isAgree,
            carrierName, currentAlert
        )
        if (!loginAppName.isNullOrEmpty()) {
            list.add(EventParam("login_app_name", loginAppName))
        }
        Teemo.trackEventShort(
            1,
            1020,
            "account_click",
            *list.toTypedArray()
        )
    }

    /**
     * 上报指定事件，附带 map 中的参数及平台、版本参数
     */
    @JvmStatic
    fun reportPlatformEvent(eventName: String, map: Map<String, String>) {
        // Builds its own list instead of calling buildCommonParams, so it omits
        // account_h5_version, abroad, scene and scenes_enter. The map entries come first, followed
        // by the three fixed fields.
        val list = ArrayList<EventParam>().apply {
            for (entry in map.entries) {
                add(EventParam(entry.key, entry.value))
            }
            add(EventParam("platform_type", "app"))
            add(EventParam("account_sdk_version", "3.5.4"))
            add(EventParam("mainland_login_plan", AccountConfig.getMainlandLoginPlan().toString()))
        }
        Teemo.trackEventShort(
            1,
            1020,
            eventName,
            *list.toTypedArray()
        )
    }
}
