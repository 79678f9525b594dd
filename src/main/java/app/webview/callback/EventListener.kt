package app.webview.callback

import com.renvozo.webview.protocol.exception.ProtocolException

interface EventListener {
    /**
     * 接收脚本事件回调
     *
     * @param eventType 事件类型
     * @param eventCode 事件码
     * @param eventId 事件 ID
     */
    fun onScriptEvent(eventType: Int, eventCode: Int, eventId: String, detail: Map<String?, String?>?) {
        // The default refuses every event with 403; implementers override to receive script
        // events.
        throw ProtocolException(403, "not support")
    }
}
