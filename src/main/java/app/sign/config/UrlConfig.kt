package app.sign.config

/**
 * The app's server environment and the addresses that follow from it. The environment index
 * (0 debug, 1 rc, 2 product, 3 online, 4 pre) is the one the debug config screen stores
 * (DataStoreUtil.updateNetworkType, index + 1); the host comes from the system property
 * `dalvovia.server`, which the build's replacement server sets, so no address is fixed here.
 */
object UrlConfig {

    const val ENV_DEBUG = 0
    const val ENV_ONLINE = 3

    private const val HOST_PROPERTY = "dalvovia.server"

    @Volatile
    private var environment = ENV_ONLINE

    @JvmStatic
    fun getEnvironment(): Int = environment

    /** Sets the environment from the stored setting (index + 1; 0 means none stored). */
    @JvmStatic
    fun setStoredEnvironment(stored: Int) {
        if (stored in 1..5) environment = stored - 1
    }

    /** The content API's base address, ending in "/". */
    @JvmStatic
    val apiBaseUrl: String
        get() = host() + "/"

    private fun host(): String =
        (System.getProperty(HOST_PROPERTY) ?: "http://localhost").trimEnd('/') +
            if (environment == ENV_ONLINE) "" else "/env$environment"

    private fun page(path: String) = apiBaseUrl + "h5/" + path

    @JvmStatic fun userServerUrl() = page("agreement/user")
    @JvmStatic fun getUserServerUrl() = userServerUrl()
    @JvmStatic fun userServerPageUrl() = page("agreement/user?page=1")
    @JvmStatic fun privacyPolicyUrl() = page("agreement/privacy")
    @JvmStatic fun getPrivacyPolicyUrl() = privacyPolicyUrl()
    @JvmStatic fun privacyPolicyDetailUrl() = page("agreement/privacy?detail=1")
    @JvmStatic fun privacyPolicyPageUrl() = page("agreement/privacy?page=1")
    @JvmStatic fun privacyPolicyChildUrl() = page("agreement/privacy-child")
    @JvmStatic fun agreementUrl() = page("agreement/vip")
    @JvmStatic fun airRuleUrl() = page("agreement/ai-rule")
    @JvmStatic fun icpRecordUrl() = page("agreement/icp")
    @JvmStatic fun modelFilingUrl() = page("agreement/model-filing")
    @JvmStatic fun permissionUseInfoUrl() = page("agreement/permissions")
    @JvmStatic fun personalInfoUrl() = page("agreement/personal-info")
    @JvmStatic fun thirdPartyInfoUrl() = page("agreement/third-party")
    @JvmStatic fun orderListUrl() = page("orders")
    @JvmStatic fun refineUrl() = page("refine")
    @JvmStatic fun searchUrl() = page("search")
    @JvmStatic fun serviceCenterUrl() = page("service-center")
    @JvmStatic fun strategiesUrl() = page("strategies")
    @JvmStatic fun subscribeMemberUrl() = page("member")
}
