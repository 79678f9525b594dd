package com.renvozo.webview.protocol.network

import com.renvozo.webview.protocol.UploadFileProtocol
import kotlinx.coroutines.delay
import okhttp3.Call

/**
 * 超时取消
 *
 * @param model 接口参数
 * @param newCall 请求实例
 */
suspend fun cancelAfterTimeout(model: UploadFileProtocol.Data, newCall: Call) {
    val timeout = model.timeout
    // Delay takes milliseconds. If this coroutine is cancelled first, the call is left running.
    delay(timeout)
    newCall.cancel()
}
