package g.p.x.registry

import android.app.Activity
import android.content.Context

object HandlerRegistry {
    /**
     * 通用接口，处理各种协议
     */
    interface Dispatcher {
        /**
         * 打开第三方应用
         */
        fun openScheme(context: Context, url: String, callback: Callback?)

        /**
         * 申请权限回调
         */
        fun requestPermission(activity: Activity, callback: Callback?)

        /**
         * 获取设备号
         */
        fun getDeviceId(callback: Callback?)

        /**
         * 获取用户信息
         */
        fun getUserInfo(callback: Callback?)
    }

    interface Callback {
        /**
         * 回传数据给 JS
         *
         * @param code 结果码
         * @param message 信息
         * @param data 即 [app.webview.bridge.Meta.params] 内容
         */
        fun onCallback(code: Int, message: String, data: Any?)
    }

    /**
     * One process-wide slot. Assigning replaces any earlier dispatcher, and null leaves no
     * dispatcher set.
     */
    var listener: Dispatcher? = null
}
