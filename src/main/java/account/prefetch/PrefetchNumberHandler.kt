/*
 * Shared base for prefetching the phone number from the carrier: it keeps one cached number with
 * its fetch time, drives fetches and retries through a main-looper Handler, and reports token and
 * number analytics events. Subclasses supply fetchNumber and retryFetch. scheduleDelayedMessage
 * posts a retry message that, 30 seconds later, calls retryFetch with the same screen type and
 * network state. getPhoneNumber returns the cached number only when shouldUseNumber allows it, and
 * reset clears both the number and the timestamp. reportNumberEvent keeps one session ID across
 * calls and renews it whenever attempt 1 is reported, so later attempts share that ID.
 */
package account.prefetch

import account.access.AccountAnalytics
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.login.helper.QuickLoginHelper
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import java.util.HashMap
import java.util.UUID

/**
 * 预取号码处理器基类
 *
 * 提供号码预取的通用实现，包括缓存、重试机制、事件上报等
 */
abstract class PrefetchNumberHandler(
    val tag: String
) {

    companion object {
        /**
         * Delay before a queued retry message is handled: 30 seconds.
         */
        private const val RETRY_INTERVAL_MS = 30_000L
        /**
         * These are the message codes handleMessage dispatches on, and every kind carries a
         * Context in msg.obj.
         */
        private const val MSG_TYPE_DELAYED_FETCH = 1
        private const val MSG_TYPE_RETRY = 2
        private const val MSG_TYPE_IMMEDIATE_FETCH = 4
    }

    /** 预取会话 ID，预取次数为 1 时重新生成 */
    private var prefetchSessionId = ""

    /** 号码获取时间，-1 表示未获取 */
    var numberFetchedAt = -1L

    /** 已缓存的号码 */
    private var cachedNumber = ""

    /** 消息处理器 */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main thread because the Handler is bound to the main looper; for every
        // handled code msg.obj must be a Context, or the cast throws.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TYPE_IMMEDIATE_FETCH -> {
                    val activity = msg.obj as Context
                    QuickLoginHelper.preGetPhone(activity, msg.arg1)
                }
                MSG_TYPE_DELAYED_FETCH -> {
                    // A delayed fetch is dropped while a login is in progress; otherwise the cache
                    // is cleared first so the old number is not returned while the new fetch runs.
                    if (!QuickLoginNetworkMonitor.getLoginInProgress()) {
                        reset()
                        val callback = msg.obj as Context
                        QuickLoginHelper.preGetPhone(callback, 3)
                    }
                }
                MSG_TYPE_RETRY -> {
                    val callback = msg.obj as Context
                    // arg1 and arg2 carry the screen type and network state in the order
                    // scheduleDelayedMessage packs them.
                    retryFetch(callback, msg.arg1, msg.arg2)
                }
            }
        }
    }

    /**
     * 使用预取号码前是否需要验证
     *
     * 默认始终返回 true，子类可覆写实现额外的校验逻辑
     *
     * @return `true`-可以使用预取号码，`false`-不使用
     */
    open fun shouldUseNumber(): Boolean = true

    /** The carrier app key that the carrier's agreement page is opened with; "" when the SDK has none. */
    open fun getAppKey(): String = ""

    /**
     * 获取当前场景
     *
     * @return 默认返回空字符串
     */
    open val scene: String
        get() = ""

    /**
     * 重置状态
     *
     * 清除缓存的号码和获取时间
     */
    open fun reset() {
        cachedNumber = ""
        numberFetchedAt = -1L
    }

    /**
     * 运营商回调，默认不做处理
     *
     * @param operator 目标运营商
     */
    open fun onOperatorReady(operator: MobileOperator) {}

    /**
     * 重试获取号码
     *
     * @param activity 上下文
     * @param screenType 屏幕类型编号
     * @param networkState 当前网络状态
     */
    abstract fun retryFetch(activity: Context, screenType: Int, networkState: Int)

    /**
     * 获取预取号码
     *
     * @param activity 上下文
     * @param callback 获取结果回调
     * @param screenType 屏幕类型
     * @param screenName 屏幕名称
     */
    abstract fun fetchNumber(
        activity: Context,
        callback: OperatorCallback<OperatorConfig>,
        screenType: String,
        screenName: ScreenName
    )

    /**
     * 获取当前可用的预取号码
     *
     * [shouldUseNumber] 返回 true 时返回缓存的号码，否则返回空字符串。
     *
     * @return 可用的预取号码，或空字符串
     */
    fun getPhoneNumber(): String {
        // An empty result means no usable number: either nothing is cached or shouldUseNumber
        // refused it.
        return if (shouldUseNumber()) cachedNumber else ""
    }

    /**
     * 设置缓存的预取号码
     *
     * @param number 要使用的预取号码
     */
    fun setPhoneNumber(number: String) {
        cachedNumber = number
    }

    /**
     * 上报 Token 获取事件
     *
     * @param screenType 屏幕类型
     * @param screenName 屏幕名称
     * @param success 是否成功
     * @param errorCode 错误码
     * @param errorMessage 错误描述
     * @param operator 运营商
     * @param networkState 网络状态
     */
    fun reportTokenEvent(
        screenType: String,
        screenName: ScreenName,
        success: Boolean,
        errorCode: Int,
        errorMessage: String?,
        operator: MobileOperator,
        networkState: Int
    ) {
        // error_desc is added only for a non-empty message; all other keys are always present,
        // with success written as "1" or "0".
        val params = HashMap<String, String>()
        params["carrier_name"] = MobileOperator.getStaticsOperatorName(operator)
        params["token_success"] = if (success) "1" else "0"
        params["error_code"] = errorCode.toString()
        params["network_type"] = networkState.toString()
        if (!errorMessage.isNullOrEmpty()) {
            params["error_desc"] = errorMessage
        }
        params["type"] = "get_token"
        AccountAnalytics.reportEvent("prefetch_number", screenType, screenName, params)
    }

    /**
     * 延迟发送重试消息
     *
     * @param activity 上下文
     * @param screenType 屏幕类型编号
     * @param networkState 当前网络状态
     */
    fun scheduleDelayedMessage(
        activity: Context,
        screenType: Int,
        networkState: Int
    ) {
        val msg = handler.obtainMessage()
        msg.obj = activity
        msg.what = MSG_TYPE_RETRY
        msg.arg1 = screenType
        msg.arg2 = networkState
        // Each call queues a separate message and pending ones are not removed, so three calls
        // within 30 seconds lead to three retryFetch calls.
        handler.sendMessageDelayed(msg, RETRY_INTERVAL_MS)
    }

    /**
     * 上报号码获取事件
     */
    fun reportNumberEvent(
        closeStatus: String?,
        screenName: ScreenName?,
        success: Boolean,
        errorCode: Int,
        errorMessage: String?,
        operator: MobileOperator,
        prefetchAttempt: Int,
        networkState: Int,
        scene: Int?
    ) {
        // Attempt 1 starts a new session ID and later attempts reuse it; if attempt 1 was never
        // reported, the ID stays empty.
        if (prefetchAttempt == 1) {
            prefetchSessionId = UUID.randomUUID().toString()
        }
        val params = HashMap<String, String>()
        params["carrier_name"] = MobileOperator.getStaticsOperatorName(operator)
        params["prefetch_time"] = prefetchAttempt.toString()
        params["is_success"] = if (success) "1" else "0"
        params["error_code"] = errorCode.toString()
        params["network_type"] = networkState.toString()
        params["type"] = "get_num"
        params["prefetch_session_id"] = prefetchSessionId
        if (!errorMessage.isNullOrEmpty()) {
            params["error_desc"] = errorMessage
        }
        // Only codes 0 to 3 produce a label, for example scene 2 gives "logout"; a null or any
        // other code adds no prefetch_scene key.
        val sceneLabel = when (scene) {
            0 -> "init"
            1 -> "network"
            2 -> "logout"
            3 -> "expire"
            else -> null
        }
        if (!sceneLabel.isNullOrEmpty()) {
            params["prefetch_scene"] = sceneLabel
        }
        // closeStatus takes the argument position that reportTokenEvent fills with screenType.
        AccountAnalytics.reportEvent("prefetch_number", closeStatus, screenName, params)
    }
}
