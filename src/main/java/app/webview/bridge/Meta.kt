package app.webview.bridge

import com.google.gson.annotations.SerializedName

/**
 * 回调元数据信息
 *
 * @property code   返回码，默认为 `0`
 * @property message    文本信息，默认为空字符串 `""`
 * @property params    参数体，类型为任意类型，在 Kotlin 中表示为 `Any`，在 Java 中表示为 `Object`。
 * @property appVersion 应用版本号，默认为 `SystemInfoCommand.appVersion`。
 * @property webViewVersion WebView 的版本号，默认为 `"4.9.9"`。
 */
data class Meta(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String? = "",
    @SerializedName("params")
    val params: Any? = null,
    @SerializedName("appVersion")
    val appVersion: String = SystemInfoCommand.appVersion,
    @SerializedName("webviewVersion")
    val webViewVersion: String = "4.9.9",
)
