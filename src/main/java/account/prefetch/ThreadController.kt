/*
 * Runs carrier one-tap login through the GYManager SDK in two stages. A pre-login yields a phone
 * number and an expiry, and a login yields a token, which is wrapped in a DirectController.
 * retryFetch warms the pre-login in the background behind a 10 s throttle and reschedules failures
 * until retryCount reaches 2. fetchNumber first runs a pre-login if no valid number is cached,
 * then calls itself again to log in. Both paths parse the SDK's JSON message into LoginResponse,
 * and applyResult stores the number, expiry and currentOperator. onOperatorReady must run before
 * either path, because mobileOperator is lateinit and both paths read it.
 */
package account.prefetch

import account.api.MeltaZa
import account.network.AccountStatistics
import android.content.Context
import android.os.Message
import android.text.TextUtils
import app.account.ui.DeviceInfo2
import app.account.ui.GsonUtil
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.google.gson.annotations.SerializedName
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.MeltaZaLog
import java.util.HashMap

internal class ThreadController : PrefetchNumberHandler("GTQuickLogin") {

    /**
     * Set by onOperatorReady, used in every report and compared with currentOperator in
     * retryFetch. Reading it before onOperatorReady throws UninitializedPropertyAccessException.
     */
    private lateinit var mobileOperator: MobileOperator

    /**
     * Carrier from the last accepted pre-login or the last failed retry body, and null after
     * reset. When it differs from mobileOperator, retryFetch discards the cache.
     */
    private var currentOperator: MobileOperator? = null

    /**
     * initializing stops a second SDK init while the first callback is pending. It is read and
     * written under the ThreadController class lock.
     */
    private var initializing: Boolean = false

    /**
     * Set only when the init callback succeeds; once it is true, initGYManager returns true at
     * once.
     */
    private var initialized: Boolean = false

    /**
     * Expiry of the stored pre-login result. It is compared with System.currentTimeMillis() to
     * delay message 1.
     */
    private var expireTime = 0L

    public override fun onOperatorReady(operator: MobileOperator) {
        this.mobileOperator = operator
    }

    /**
     * Clearing the number and carrier makes the next fetchNumber run a pre-login and the next
     * retryFetch take its reset branch.
     */
    public override fun reset() {
        setPhoneNumber("")
        currentOperator = null
    }

    public override fun fetchNumber(
        context: Context,
        callback: OperatorCallback<OperatorConfig>,
        screenType: String,
        screenName: ScreenName
    ) {
        val eventCode9: String
        val eventCode10: String
        val eventCode11: String
        // QUICK screens report the C10 set and other screens the C13 set. Code 9 marks a failed
        // login, 10 a started pre-login and 11 a rejected pre-login result.
        if (screenName == ScreenName.QUICK) {
            eventCode9 = "C10A3L1S9"
            eventCode10 = "C10A3L1S10"
            eventCode11 = "C10A3L1S11"
        } else {
            eventCode9 = "C13A3L1S9"
            eventCode10 = "C13A3L1S10"
            eventCode11 = "C13A3L1S11"
        }
        val startCode = eventCode9
        val failCode = eventCode11
        val networkType = QuickLoginNetworkMonitor.getNetworkType(context)
        // A pre-login is needed when no number is cached or the SDK no longer holds a valid
        // pre-login result; only when both are in place does the login branch below run.
        if (TextUtils.isEmpty(getPhoneNumber()) || !GYManager.getInstance().isPreLoginResultValid) {
            GYManager.getInstance().ePreLogin(8000, object : GyCallBack {
                override fun onSuccess(response: GYResponse) {
                    // Passing the cached number makes applyResult reject a response with a
                    // different number, returning -2.
                    val resultCode = applyResult(getPhoneNumber(), response)
                    if (resultCode == 0) {
                        reportNumberEvent(
                            screenType, screenName, false, resultCode, null,
                            mobileOperator, 0, networkType, null
                        )
                        // The number is now stored, so this call goes on to login, as long as the
                        // SDK reports its pre-login result as valid.
                        fetchNumber(context, callback, screenType, screenName)
                    } else {
                        reportNumberEvent(
                            screenType, screenName, false, resultCode,
                            response.msg, mobileOperator, 0, networkType, null
                        )
                        AccountStatistics.reportPreLogin(
                            failCode, -1, 0,
                            MobileOperator.getStaticsOperatorName(mobileOperator), networkType, null
                        )
                        callback.onFailure(mobileOperator)
                    }
                }

                override fun onFailed(response: GYResponse?) {
                    val parseResponse = GsonUtil.fromJson(
                        response?.msg,
                        LoginResponse::class.java
                    )
                    // applyResult also parses the failure body: a null response gives -1, and a
                    // body without operatorType gives -3.
                    val resultCode = response?.let {
                        applyResult(getPhoneNumber(), it)
                    } ?: -1
                    val resultMessage =
                        parseResponse?.resultMessage ?: (response?.msg)
                    reportNumberEvent(
                        screenType, screenName, false, resultCode, resultMessage, mobileOperator,
                        0, networkType, null
                    )
                    callback.onFailure(mobileOperator)
                }
            })
            // Reported as soon as ePreLogin is started; the callback reports its own outcome
            // separately.
            AccountStatistics.reportPreLogin(
                eventCode10, -1, 0,
                MobileOperator.getStaticsOperatorName(mobileOperator), networkType, null
            )
            return
        }
        GYManager.getInstance().login(8000, null, object : GyCallBack {
            override fun onSuccess(response: GYResponse) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug(tag + "#getToken() success. " + response)
                }
                val parseResponse = parseResponse(response)
                if (!parseResponse.token.isNullOrEmpty()) {
                    reportTokenEvent(
                        screenType, screenName, true, parseResponse.resultCode, null,
                        mobileOperator, networkType
                    )
                    callback.onSuccess(
                        mobileOperator, DirectController(
                            parseResponse.token!!, response.gyuid, mobileOperator
                        )
                    )
                } else {
                    // parseResponse has set errorCode to -4 for an empty token or to -1 for an
                    // unparsable body, but a numeric metadata resultCode takes precedence over
                    // both.
                    onLoginResult(parseResponse.resultCode, "")
                }
            }

            override fun onFailed(response: GYResponse?) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug(tag + "#getToken() fail. " + response)
                }
                val parseResponse = GsonUtil.fromJson(
                    response?.msg,
                    LoginResponse::class.java
                )
                // Falls back from the parsed resultCode to the SDK's code, then to -1 when the
                // response is null.
                val resultCode = parseResponse?.resultCode ?: response?.code ?: -1
                onLoginResult(resultCode, response?.msg)
            }

            private fun onLoginResult(code: Int, message: String?) {
                reportTokenEvent(
                    screenType, screenName, false, code, message,
                    mobileOperator, networkType
                )
                // Clearing the cache makes the next fetchNumber run a new pre-login rather than
                // log in again on the same result.
                reset()
                callback.onFailure(mobileOperator)
                AccountStatistics.reportPreLogin(
                    startCode, -1, code,
                    MobileOperator.getStaticsOperatorName(mobileOperator), networkType, message
                )
            }
        })
    }

    /**
     * Returns errorCode -1 when the body can't be parsed, -4 plus a message when data.token is
     * empty, and 0 otherwise.
     */
    private fun parseResponse(result: GYResponse): LoginResponse {
        val res = GsonUtil.fromJson(result.msg, LoginResponse::class.java)
            ?: return LoginResponse().apply {
                setErrorCode(-1)
            }
        val token = res.token
        if (token.isNullOrEmpty()) {
            // A non-null message makes resultMessage return only this message.
            res.setMessage("无效token")
            res.setErrorCode(-4)
            return res
        }

        res.setErrorCode(0)
        return res
    }

    /**
     * Gson model of the SDK's JSON message. The getters derive the code, message, carrier and
     * token from metadata, data and the plain fields.
     */
    internal class LoginResponse {

        @SerializedName("errorCode")
        private var errorCode = 0

        @SerializedName("process_id")
        private val processId: String? = null

        @SerializedName("operatorType")
        private val operatorType: String? = null

        /**
         * Filled from number, or from mobile when the body uses that key instead.
         */
        @SerializedName(value = "number", alternate = ["mobile"])
        val mobileNumber: String? = null

        @SerializedName("expireTime")
        val expireTime: Long = 0

        @SerializedName("metadata")
        private val metadata: HashMap<String, String>? = null

        @SerializedName("data")
        private val data: HashMap<String, Any>? = null

        @JvmField
        var message: String? = null

        /**
         * A numeric metadata resultCode wins over errorCode, and a missing or non-numeric one
         * falls back to it. For example, metadata resultCode "103000" gives 103000 even when
         * errorCode is -4, while "x" gives errorCode.
         */
        val resultCode: Int
            get() = try {
                metadata?.get("resultCode")?.toInt() ?: errorCode
            } catch (e: Exception) {
                errorCode
            }

        /**
         * Precedence is message, then error_data, then traceId. With error_data "e", no traceId
         * and processId "p", the result is "resultMsg=e&processId=p"; without error_data it is
         * "resultMsg=&processId=p", whatever traceId holds.
         */
        val resultMessage: String
            get() {
                val error_data = metadata?.get("error_data")
                val traceId = metadata?.get("traceId")
                return when {
                    message != null -> {
                        "resultMsg=$message"
                    }

                    error_data == null -> {
                        "resultMsg=&processId=$processId"
                    }

                    traceId == null -> {
                        "resultMsg=$error_data&processId=$processId"
                    }

                    else -> {
                        "resultMsg=$error_data&traceId=$traceId&processId=$processId"
                    }
                }
            }

        /**
         * Only "1", "2" and "3" map to a carrier. Any other value, including a missing field,
         * gives null, which applyResult rejects with -3.
         */
        val operator: MobileOperator?
            get() = when (operatorType) {
                "1" -> MobileOperator.CMCC
                "2" -> MobileOperator.CUCC
                "3" -> MobileOperator.CTCC
                else -> null
            }

        /**
         * Any value under data.token, turned into a string with toString; null when data or the
         * key is missing.
         */
        val token: String?
            get() = data?.get("token")?.toString()

        fun setMessage(message: String) {
            this.message = message
        }

        fun setErrorCode(errorCode: Int) {
            this.errorCode = errorCode
        }
    }

    /**
     * Returns 0 on success, -1 if the response can't be parsed, -3 if the operator is unknown
     * and -2 if the number is missing or differs from [phoneNumber].
     */
    private fun applyResult(phoneNumber: String?, result: GYResponse): Int {
        val parseResponse =
            GsonUtil.fromJson(result.msg, LoginResponse::class.java) ?: return -1
        val currentOperator = parseResponse.operator
        val number = parseResponse.mobileNumber
        // The carrier is checked first, so a body with neither carrier nor number yields -3, not
        // -2.
        if (currentOperator == null) {
            return -3
        }
        // A cached number locks the result: with A cached and B returned, the result is -2 and
        // nothing is stored. With nothing cached, any non-empty number is accepted.
        if (number == null || number.isEmpty() || (!phoneNumber.isNullOrEmpty() && phoneNumber != number)) {
            return -2
        }
        // Only an accepted result reaches these writes, which turn off the network monitor's retry
        // and store the number, expiry and carrier together.
        QuickLoginNetworkMonitor.setRetryEnabled(false)
        setPhoneNumber(number)
        expireTime = parseResponse.expireTime
        this.currentOperator = currentOperator
        return 0
    }

    public override fun retryFetch(context: Context, preLoginFrom: Int, retryCount: Int) {
        MeltaZaLog.debug("preGetPhone prepareToGetSecurityPhone...")
        // Returns false until the init callback has succeeded, so the first call only starts init.
        // On success the callback posts message 4 with preLoginFrom and the context.
        if (!initGYManager(
                context,
                preLoginFrom
            )
        ) {
            MeltaZaLog.debug("$tag#initGYManager() repeat request...")
            return
        }

        // A carrier mismatch, including a currentOperator that is still null, discards the cached
        // number before the pre-login. A matching carrier with a valid cached result needs no
        // request.
        if (currentOperator != mobileOperator) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("$tag#prepareToGetSecurityPhone() clearSecurityPhone")
            }
            reset()
        } else if (!getPhoneNumber().isNullOrEmpty() &&
            GYManager.getInstance().isPreLoginResultValid
        ) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("$tag#prepareToGetSecurityPhone() refused! <securityPhone is not null>")
            }
            return
        }

        // Requests are throttled to one per 10 s. Each response sets numberFetchedAt to -1, which clears
        // the throttle at once.
        if (System.currentTimeMillis() - numberFetchedAt < 10000L) {
            MeltaZaLog.debug("$tag#prepareToGetSecurityPhone() repeat request...")
            return
        }
        val networkType = QuickLoginNetworkMonitor.getNetworkType(context)
        // Stamped before the request, so calls made within the next 10 s return early while it is
        // in flight.
        numberFetchedAt = System.currentTimeMillis()

        GYManager.getInstance().ePreLogin(8000, object : GyCallBack {
            override fun onSuccess(response: GYResponse) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug(tag + "#prepareToGetSecurityPhone() success. " + response)
                }
                numberFetchedAt = -1
                val resultCode = applyResult(getPhoneNumber(), response)
                if (resultCode == 0) {
                    // If expireTime is 120000 ms ahead of now, message 1 carrying the context is
                    // posted 120 s later. An expiry already in the past schedules nothing.
                    val delayTime = expireTime - System.currentTimeMillis()
                    if (delayTime > 0) {
                        val message = handler.obtainMessage()
                        message.what = 1
                        message.obj = context
                        handler.sendMessageDelayed(message, delayTime)
                    }
                    // The attempt is reported as retryCount + 1, so a first attempt with
                    // retryCount 0 reports 1.
                    reportNumberEvent(
                        null, null, true, resultCode, null,
                        mobileOperator, retryCount + 1, networkType, preLoginFrom
                    )
                    AccountStatistics.reportPreLogin(
                        "C10A3L1S6", preLoginFrom, 0,
                        MobileOperator.getStaticsOperatorName(mobileOperator), networkType, null
                    )
                } else {
                    // Passing 2 as retryCount stops onRetryFailure from rescheduling, so a
                    // rejected result ends the retries and turns the network monitor's retry back
                    // on.
                    onRetryFailure(resultCode, "resultMsg=handle pre data fail $response", 2)
                }
            }

            override fun onFailed(response: GYResponse?) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug(tag + "#prepareToGetSecurityPhone() failed. " + response)
                }
                val parseResponse = GsonUtil.fromJson(
                    response?.msg,
                    LoginResponse::class.java
                )
                val resultCode = parseResponse?.resultCode ?: response?.code ?: -1
                // A failed body can change currentOperator, or null it when operatorType is
                // absent, which makes the next retryFetch reset the cache.
                currentOperator = parseResponse?.operator
                val resultMessage =
                    parseResponse?.resultMessage ?: (response?.msg)
                onRetryFailure(resultCode, resultMessage, retryCount)
            }

            // This retryCount shadows the outer one and holds the attempt that just failed.
            fun onRetryFailure(resultCode: Int, resultMessage: String?, retryCount: Int) {
                reportNumberEvent(
                    null, null, false, resultCode, resultMessage,
                    mobileOperator, retryCount + 1, networkType, preLoginFrom
                )
                numberFetchedAt = -1

                // At retryCount 0 or 1, a delayed message is scheduled with the next count. At 2,
                // the network monitor's retry is turned back on and C10A3L1S8 reports the final
                // failure.
                if (retryCount < 2) {
                    scheduleDelayedMessage(context, preLoginFrom, retryCount + 1)
                } else {
                    QuickLoginNetworkMonitor.setRetryEnabled(true)
                    AccountStatistics.reportPreLogin(
                        "C10A3L1S8", preLoginFrom, resultCode,
                        MobileOperator.getStaticsOperatorName(mobileOperator), networkType, resultMessage
                    )
                }
                // Reported for every failed attempt, whether it is the last one or not.
                AccountStatistics.reportPreLogin(
                    "C10A3L1S7", preLoginFrom, resultCode,
                    MobileOperator.getStaticsOperatorName(mobileOperator), networkType, resultMessage
                )
            }
        })
    }

    /**
     * Returns true only when init has already succeeded. Otherwise it starts init if none is
     * pending and returns false, because the outcome arrives through the callback.
     */
    private fun initGYManager(context: Context, preLoginFrom: Int): Boolean {
        synchronized(ThreadController::class.java) {
            if (initialized) {
                return initialized
            }
            MeltaZaLog.debug("$tag#initGYManager: $initialized")
            // A call made while init is pending returns false and starts no second init.
            if (initializing) {
                return initialized
            }
            initializing = true

            val appId = DeviceInfo2.getMetaDataValue(context, "GETUI_APPID")
            // Without GETUI_APPID meta-data, initializing is cleared so that a later call can try
            // again.
            if (TextUtils.isEmpty(appId)) {
                MeltaZaLog.debug("$tag#failed to getGyAppId ")
                initializing = false
                return initialized
            }

            // SDK debug output is turned on only when MeltaZa.getLoginType() returns 1.
            GYManager.getInstance()
                .setDebug(MeltaZa.getLoginType() == 1)
            GYManager.getInstance().init(context, object : GyCallBack {

                override fun onSuccess(response: GYResponse) {
                    synchronized(ThreadController::class.java) {
                        initializing = false
                        initialized = true

                        // Message 4 carries preLoginFrom in arg1 and the context in obj.
                        handler.sendMessage(Message.obtain().apply {
                            what = 4
                            arg1 = preLoginFrom
                            obj = context
                        })
                    }
                    MeltaZaLog.debug("GTQuickLogin onSuccess $response")
                }

                override fun onFailed(error: GYResponse?) {
                    synchronized(ThreadController::class.java) {
                        // Clearing only initializing leaves initialized false, so the next
                        // retryFetch starts init again.
                        initializing = false
                        MeltaZaLog.debug("GTQuickLogin onFailed $error")
                    }
                }
            })
            // The channel is set after init has been started, not inside its callback.
            GYManager.getInstance().setChannel(MeltaZa.getChannel())
        }
        return initialized
    }

}
