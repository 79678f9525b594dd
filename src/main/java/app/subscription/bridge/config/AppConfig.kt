package app.subscription.bridge.config

import android.content.Context
import app.billing.model.GetRedeemPrefixData
import com.renvozo.library.talnenix.TalneNixAppOptions

/**
 * The subscription SDK's process-wide settings: set by TalneNixLogic.init and the TalneNix setters,
 * read by the requests (platform, account, environment) and the Google Play guards.
 */
object AppConfig {

    private var applicationContext: Context? = null
    private var online = false
    private var privacyControl = true
    private var prefix: GetRedeemPrefixData? = null
    private var defaultAppId = ""
    private var iabProductId: String? = null
    private var iabIsSub = false
    private var billingClientReadyInterrupt = false
    private var recorded = ""

    /** The app's language, and during a payment the pay channel the user chose ("wechat", "alipay"). */
    object LanguageConfig {
        @JvmStatic
        var language = ""

        /** The application context that init stored (null before init). */
        @JvmStatic
        fun getContext(): Context? = applicationContext
    }

    var apiEnvironment: TalneNixAppOptions.ApiEnvironment = TalneNixAppOptions.ApiEnvironment.ONLINE
        private set

    /** The Google Play channel serves overseas accounts (platform 3, account type 2). */
    @JvmStatic
    val isOverseas: Boolean
        get() = online

    /** Foreign (overseas) users: the same as [isOverseas]. */
    @JvmStatic
    fun isForeign(): Boolean = online

    @JvmStatic
    fun isDomestic(): Boolean = !online

    @JvmStatic
    var overseasAccountId: String = ""

    @JvmStatic
    var clickToBuy = false

    private var purchasedProductIds: String? = null
    private var googlePayCountryCode = ""
    private var iabAccessToken = ""
    private var appId = ""

    @JvmStatic
    fun getPurchasedProductIds(): String? = purchasedProductIds

    @JvmStatic
    fun getGooglePayCountryCode(): String = googlePayCountryCode

    @JvmStatic
    fun getIabAccessToken(): String = iabAccessToken

    /** The Google account token the subscription manager page uses for its calls. */
    @JvmStatic
    fun setIabAccessToken(token: String) {
        iabAccessToken = token
    }

    @JvmStatic
    val instance: AppConfig
        get() = this

    /** Purchases are made for the device's gid (no account needed) instead of the logged-in user. */
    @JvmStatic
    var gidAccount = false

    @JvmStatic
    fun isGidAccount(): Boolean = gidAccount

    /** The gid set by the app for gid purchases; empty: the analytics gid is used. */
    @JvmStatic
    var gid: String? = null

    /** The Google sign-in client id; empty: the window offers no Google sign-in. */
    @JvmStatic
    var googleClientId = ""

    @JvmStatic
    var googleLoginEnabled = false

    @JvmStatic
    fun isGoogleLoginEnabled(): Boolean = googleLoginEnabled

    /** Lets a purchase start without a logged-in account. */
    @JvmStatic
    var loginCheckDisabled = false

    @JvmStatic
    fun isLoginCheckDisabled(): Boolean = loginCheckDisabled

    /** The test style of the member page's banner. */
    @JvmStatic
    var testStyle = false

    @JvmStatic
    fun isTestStyle(): Boolean = testStyle

    /** Shows the "resume purchase" link in the window's footer in place of the agreement link. */
    @JvmStatic
    var resumeBuyVisible = false

    @JvmStatic
    fun isResumeBuyVisible(): Boolean = resumeBuyVisible


    @JvmStatic
    fun getAppId(): String = appId.ifEmpty { defaultAppId }

    /** The app id of the window config registered without a scene key. */
    @JvmStatic
    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun setApplicationContext(context: Context) {
        applicationContext = context
    }

    @JvmStatic
    fun getApplicationContext(): Context? = applicationContext

    @JvmStatic
    fun currentContext(): Context? = applicationContext

    fun setOnline(online: Boolean) {
        this.online = online
    }

    @JvmStatic
    fun isOnline(): Boolean = online

    fun setApiEnvironment(environment: TalneNixAppOptions.ApiEnvironment) {
        apiEnvironment = environment
    }

    @JvmStatic
    fun currentApiEnvironment(): TalneNixAppOptions.ApiEnvironment = apiEnvironment

    @JvmStatic
    fun getCurrentEnvironment(): TalneNixAppOptions.ApiEnvironment = apiEnvironment

    fun setPrivacyControl(privacyControl: Boolean) {
        this.privacyControl = privacyControl
    }

    fun isPrivacyControl(): Boolean = privacyControl

    fun setPrefix(prefix: GetRedeemPrefixData?) {
        this.prefix = prefix
    }

    @JvmStatic
    fun getPrefix(): GetRedeemPrefixData? = prefix

    /** Redeem codes are off: a preset or copied code opens no redeem dialog. Nothing turns it on yet. */
    private var redeemDisabled = false

    @JvmStatic
    fun isRestricted(): Boolean = redeemDisabled

    @JvmStatic
    fun isClickToBuy(): Boolean = clickToBuy

    fun setDefaultAppId(appId: String) {
        defaultAppId = appId
    }

    @JvmStatic
    fun getDefaultAppId(): String = defaultAppId

    fun setIabProductId(productId: String) {
        iabProductId = productId
    }

    @JvmStatic
    fun getIabProductId(): String? = iabProductId

    fun setIabIsSub(isSub: Boolean) {
        iabIsSub = isSub
    }

    fun isIabSub(): Boolean = iabIsSub

    fun setBillingClientReadyInterrupt(interrupt: Boolean) {
        billingClientReadyInterrupt = interrupt
    }


    /** Keeps the last value that the options builder recorded (app id, then expiry time). */
    fun record(value: String) {
        recorded = value
    }
}
