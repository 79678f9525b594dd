package cache.flow

import com.renvozo.lib.videocache3.bean.VideoDataBean
import video.cache.core.HttpGetRequest
import app.cache.config2.PreloadConfig
import video.player.proxy.core.request.ProxyUrlParams

/**
 * As a data class, equality and copy cover every field, including httpGetRequest and the optional
 * configs.
 */
data class FlowTask(
    val taskId: Int,
    val sourceUrl: String,
    val videoDataBean: VideoDataBean?,
    val sourceUrlFileName: String,
    val realPlayUrl: String,
    val realPlayFileNameWithParams: String,
    val httpGetRequest: HttpGetRequest,
    val preLoadConfig: PreloadConfig? = null,
    val dispatch: Boolean = false,
    /**
     * 缓存模式对应不同代理参数
     * */
    val proxyUrlParams: ProxyUrlParams? = null,
    /** False when the proxy knows no video data for the url: its bytes pass through uncached. */
    val cacheable: Boolean = httpGetRequest.cacheable
) {
    //下载校验
    fun isProxyParamsValid(): Boolean {
        // No proxy params means nothing to check, so the task counts as valid.
        if (proxyUrlParams == null) {
            return true
        }
        return proxyUrlParams.isValid()
    }

    //是否是预下载任务
    fun hasPreLoadConfig() = preLoadConfig != null

}
