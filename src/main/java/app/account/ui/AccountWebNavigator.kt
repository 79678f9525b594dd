package app.account.ui

import android.app.Activity
import android.net.Uri
import account.api.MeltaZa
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.MeltaZaWebViewAdjustActivity

/**
 * 账户相关 WebView 导航工具
 *
 * 封装各个 WebView 页面的 URL 拼接和启动逻辑，统一管理 WebView 导航
 */
object AccountWebNavigator {

    // ============================================================
    // WebView 页面启动
    // ============================================================

    /**
     * 打开申诉页面
     *
     * @param activity Activity
     * @param appealBy 申诉方式
     * @param appealScene 申诉场景
     * @param uid UID（为空时不拼接）
     * @param screenName 屏幕名称（为空时不拼接）
     */
    @JvmStatic
    fun openAppealPage(
        activity: Activity,
        appealBy: Int,
        appealScene: Int,
        uid: String?,
        screenName: String?
    ) {
        var targetUrl = "#/client/dispatch?action=account_appeal" +
                "&appeal_by=" + appealBy +
                "&appeal_scene=" + appealScene

        // uid and screen_name are appended only when non-empty; screen_name is percent-encoded. For
        // appealBy 1, appealScene 2 and uid "42", the path ends
        // "&appeal_by=1&appeal_scene=2&uid=42".
        if (!uid.isNullOrEmpty()) {
            targetUrl = "$targetUrl&uid=$uid"
        }

        if (!screenName.isNullOrEmpty()) {
            targetUrl = "$targetUrl&screen_name=${Uri.encode(screenName)}"
        }

        MeltaZaWebViewAdjustActivity.startAdjust(activity, MeltaZa.getClientId(), null, targetUrl)
    }

    /**
     * 打开设备限制验证页面
     *
     * @param activity Activity
     * @param sid 会话 ID
     */
    @JvmStatic
    fun openDeviceLimitVerify(activity: Activity, sid: String) {
        // Starts with "&" because it is appended after the path's existing query. For sid "abc" it
        // is "&type=device-limited&sid=abc".
        val moreParams = "&type=device-limited&sid=$sid"
        MeltaZaWebViewActivity.startByContextWithParams(
            activity,
            MeltaZa.getClientId(),
            "/index.html#/client/dispatch?action=login_protect_verify",
            moreParams
        )
    }

    /**
     * 更换手机号验证页面路径（op_type=5）
     */
    @JvmStatic
    fun getChangePhoneVerifyOp5Path(): String {
        // Unlike the other paths, these have no leading "/" and no "/" after "#".
        return "index.html#client/dispatch?action=identity_auth&auth_type=change_phone_verify&op_type=5"
    }

    /**
     * 更换手机号验证页面路径（op_type=15）
     */
    @JvmStatic
    fun getChangePhoneVerifyOp15Path(): String {
        return "index.html#client/dispatch?action=identity_auth&auth_type=change_phone_verify&op_type=15"
    }
}
