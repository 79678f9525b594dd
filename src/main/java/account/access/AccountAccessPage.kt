/*
 * Holds the analytics context of one login or register screen and turns it into event params.
 * Callers fill fields through chained setters, each returning this, and then pass a list to
 * buildCommonParams to have params appended. Equality, hashCode and toString use only the scene
 * type and screen name, so pages that differ in other fields are equal.
 */
package account.access

import analytics.model.activity.EventRecord.EventParam
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator

/**
 * The scene string is sent as screen_type, and an empty string leaves that param out.
 */
class AccountAccessPage(private val sceneType: String, private var screenName: ScreenName?) {

    /**
     * The when has no else, so adding a SceneType constant fails to compile until it is mapped
     * here.
     */
    constructor(sceneType: SceneType, screenName: ScreenName?) : this(
        when (sceneType) {
            SceneType.FULL_SCREEN -> "full"
            SceneType.HALF_SCREEN -> "half"
            SceneType.AD_HALF_SCREEN -> "activity_pop_up"
        }, screenName
    )

    /**
     * Every optional field starts null, and buildCommonParams omits a param while its field is
     * null or empty. The property setters have their own JVM names, so that the fluent setters
     * below keep the names the Java callers use.
     */
    @set:JvmName("assignAgreed")
    var agreed: Boolean? = null
    @set:JvmName("assignCurrentAlert")
    var currentAlert: ScreenName? = null
    @set:JvmName("assignCarrierName")
    var carrierName: String? = null
    @set:JvmName("assignFirstPage")
    var firstPage: Boolean? = null
    /**
     * Has no public accessor: it is written only by setLoginProcess and read only by
     * buildCommonParams.
     */
    private var loginProcess: Boolean? = null
    @set:JvmName("assignScenesEnter")
    var scenesEnter: String? = null
    @set:JvmName("assignElementName")
    var elementName: String? = null
    @set:JvmName("assignLoginMethod")
    var loginMethod: String? = null
    @set:JvmName("assignLoginPlatform")
    var loginPlatform: String? = null

    fun setScreenName(screenName: ScreenName?): AccountAccessPage {
        this.screenName = screenName
        return this
    }

    fun setAgreed(agreed: Boolean?): AccountAccessPage {
        this.agreed = agreed
        return this
    }

    /**
     * Appends to the caller's list in a fixed order, from screen_type to login_platform, and
     * returns that same list. Boolean fields are encoded through AccountAnalytics.toFlag.
     */
    fun buildCommonParams(commonParams: ArrayList<EventParam>): ArrayList<EventParam> {
        if (sceneType.isNotEmpty()) {
            commonParams.add(EventParam("screen_type", sceneType))
        }
        if (screenName != null) {
            // !! is needed because a mutable property cannot be smart-cast after the null check.
            commonParams.add(EventParam("screen_name", screenName!!.screenName))
        }
        if (agreed != null) {
            val param = EventParam("is_agree", AccountAnalytics.toFlag(agreed!!))
            commonParams.add(param)
        }
        if (this.currentAlert != null) {
            val param = EventParam("current_alert", this.currentAlert!!.screenName)
            commonParams.add(param)
        }
        // An empty string is omitted just like null. Boolean fields, by contrast, are sent
        // whenever non-null, false included.
        if (!carrierName.isNullOrEmpty()) {
            val param = EventParam("carrier_name", carrierName!!)
            commonParams.add(param)
        }

        if (this.firstPage != null) {
            val param = EventParam("first_page", AccountAnalytics.toFlag(this.firstPage!!))
            commonParams.add(param)
        }

        if (this.loginProcess != null) {
            val param = EventParam("is_login_process", AccountAnalytics.toFlag(this.loginProcess!!))
            commonParams.add(param)
        }

        if (!scenesEnter.isNullOrEmpty()) {
            val param = EventParam("scenes_enter", scenesEnter!!)
            commonParams.add(param)
        }

        if (!this.elementName.isNullOrEmpty()) {
            val param = EventParam("element_name", this.elementName!!)
            commonParams.add(param)
        }

        if (!loginMethod.isNullOrEmpty()) {
            val param = EventParam("login_method", this.loginMethod!!)
            commonParams.add(param)
        }

        // The email platform is never reported. The three mobile operator names are replaced by
        // their statistics names, and any other platform string is sent unchanged. Example: a
        // value equal to MobileOperator.CMCC.operatorName sends getStaticsOperatorName(CMCC).
        if (!loginPlatform.isNullOrEmpty() && loginPlatform != MeltaZaPlatform.EMAIL.value) {
            val param: EventParam
            when {
                loginPlatform == MobileOperator.CUCC.operatorName -> param =
                    EventParam("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CUCC))
                loginPlatform == MobileOperator.CMCC.operatorName -> param =
                    EventParam("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CMCC))
                loginPlatform == MobileOperator.CTCC.operatorName -> param =
                    EventParam("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CTCC))
                else -> {
                    // 直接传平台的名字
                    param = EventParam("login_platform", loginPlatform!!)
                }
            }
            commonParams.add(param)
        }
        return commonParams
    }

    fun setCarrierName(carrierName: String?): AccountAccessPage {
        this.carrierName = carrierName
        return this
    }

    fun setCurrentAlert(currentAlert: ScreenName?): AccountAccessPage {
        this.currentAlert = currentAlert
        return this
    }

    /**
     * Takes a non-null String, so this setter cannot clear the field. The property setter can.
     */
    fun setElementName(elementName: String): AccountAccessPage {
        this.elementName = elementName
        return this
    }

    fun setFirstPage(firstPage: Boolean?): AccountAccessPage {
        this.firstPage = firstPage
        return this
    }

    /**
     * An unset value counts as false.
     */
    fun isFirstPage(): Boolean = firstPage ?: false

    fun setLoginMethod(loginMethod: String): AccountAccessPage {
        this.loginMethod = loginMethod
        return this
    }

    fun setLoginPlatform(loginPlatform: String): AccountAccessPage {
        this.loginPlatform = loginPlatform
        return this
    }

    fun setLoginProcess(loginProcess: Boolean): AccountAccessPage {
        this.loginProcess = loginProcess
        return this
    }

    fun setScenesEnter(scenesEnter: String?): AccountAccessPage {
        this.scenesEnter = scenesEnter
        return this
    }

    /**
     * Only sceneType and screenName are compared, matching hashCode, so these pages work as hash
     * keys even while their other fields change.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountAccessPage) return false

        if (sceneType != other.sceneType) return false
        if (screenName != other.screenName) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sceneType.hashCode()
        result = 31 * result + (screenName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountAccessPage(sceneType=$sceneType, screenName=$screenName)"
    }


}
