/*
 * Builds the request that fetches all app configs for one org, app and scene code, and sends the
 * caller's etag with them. The endpoint URL is built once, at construction, by the companion's
 * getBaseUrl from the environment in AppConfig.apiEnvironment. If the base lookup fails, the URL
 * falls back to the bare path.
 */
package app.subscribe.request

import app.billing.model.ApiError
import app.billing.model.GetConfigAllData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.ac.ACValue
import com.renvozo.library.talnenix.core.api.SubRequest

class AppConfigAllRequest(
    private val orgId: String,
    private val appId: String,
    private val etag: String,
    private val sceneBizCode: String
) :
    SubRequest(
        getBaseUrl(AppConfig.apiEnvironment) + "/v1/app-config/all-configs"
    ) {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(8)
        param["org_id"] = orgId
        param["app_id"] = appId
        param["etag"] = etag
        param["scene_biz_codes"] = sceneBizCode
        return param
    }

    /**
     * Result contract for callers of this request; nothing in this class calls it.
     */
    interface Callback {
        fun onSuccess(data: GetConfigAllData)
        fun onFailure(error: ApiError)
    }

    override fun apiName(): String {
        return "talnenix_get_app_config_all"
    }

    companion object {
        /**
         * 配置中心 API 域名（用于应用配置等）
         */
        fun getBaseUrl(envType: TalneNixAppOptions.ApiEnvironment): String {
            // Maps each environment to the integer ACValue.getConfigBaseUrl takes; for example,
            // BETA gives 2. The when is exhaustive, so a new enum value will not compile until it
            // is mapped.
            val env: Int = when (envType) {
                TalneNixAppOptions.ApiEnvironment.PRE -> 1
                TalneNixAppOptions.ApiEnvironment.BETA -> 2
                TalneNixAppOptions.ApiEnvironment.DEV -> 3
                TalneNixAppOptions.ApiEnvironment.ONLINE -> 0
            }
            // Any Throwable from the lookup gives an empty base, so the request URL becomes just
            // "/v1/app-config/all-configs".
            return try {
                ACValue.getConfigBaseUrl(env)
            } catch (e: Throwable) {
                ""
            }
        }
    }
}
