package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * 获取服务端配置信息
 */
data class GetConfigAllData(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("error_code")
    val error_code: String = "",
    @SerializedName("message")
    val message: String = "",
    @SerializedName("data")
    val data: Data? = null
) {
    /**
     * @param is_etag_not_change ETag 是否未变化
     * @param configs 服务端配置项列表
     * @param etag 当前配置的 ETag
     */
    data class Data(
        @SerializedName("is_etag_not_change")
        val is_etag_not_change: Boolean = false,
        @SerializedName("configs")
        val configs: List<ServerConfigs> = emptyList(),
        @SerializedName("etag")
        val etag: String = ""
    ) {
        /**
         * 远端服务端配置项值
         */
        data class ServerConfigs(
            @SerializedName("key")
            val key: String = "",
            @SerializedName("value")
            val value: String = "",
            @SerializedName("scene_biz_code")
            val scene_biz_code: String = ""
        )
    }
}
