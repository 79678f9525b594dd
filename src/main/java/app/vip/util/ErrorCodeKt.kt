/*
 * Sorts a possibly null ApiError into named error categories by checking its errorCode against
 * fixed codes. Every property goes through one of two helpers. matchesErrorCode needs an exact
 * string match. matchesNumericCode parses the code as an Int first, so "050" counts as 50 and a
 * non-numeric code never matches. A null error or a null errorCode makes both helpers return
 * false.
 */
package app.vip.util

import app.subscription.bridge.config.AppConfig
import app.billing.model.ApiError

val ApiError?.isBindAccountError: Boolean
    get() = this.matchesErrorCode("30907")

val ApiError?.isPhoneVerifyError: Boolean
    get() = this.matchesErrorCode("B0203")

val ApiError?.isB0205Error: Boolean
    get() = this.matchesErrorCode("B0205")

/**
 * This is a numeric match, so any code string that parses to 50 counts, unlike the exact string
 * checks used elsewhere.
 */
val ApiError?.isCode50: Boolean
    get() = this.matchesNumericCode(50)

val ApiError?.isNetworkOrAuthError: Boolean
    get() = this.matchesNumericCode(22)
            || this.matchesErrorCode("20004")
            || this.matchesErrorCode("20014")

val ApiError?.isPayTimeoutError: Boolean
    get() = this.matchesErrorCode("20015")
            || this.matchesErrorCode("30906")

// 错误码按整数解析后是否等于 code，无法解析时为 false
fun ApiError?.matchesNumericCode(code: Int): Boolean = this?.errorCode?.toIntOrNull() == code

// 错误码字符串是否完全相等
fun ApiError?.matchesErrorCode(errorCode: String): Boolean = errorCode == this?.errorCode

/**
 * The six exact codes are tried left to right, and the check stops at the first match.
 */
val ApiError?.isCancelledError: Boolean
    get() = this.matchesErrorCode("20016") || this.matchesErrorCode("20013") || this.matchesErrorCode("20008") || this.matchesErrorCode("20012") || this.matchesErrorCode("20020") || this.matchesErrorCode("20025")

val ApiError?.isRefundError: Boolean
    get() = this.matchesErrorCode("20017")

val ApiError?.isB2101Error: Boolean
    get() = this.matchesErrorCode("B2101")

val ApiError?.isB2102Error: Boolean
    get() = this.matchesErrorCode("B2102")

val ApiError?.isAccountNotFound: Boolean
    get() = this.matchesErrorCode("TalneNix0001")
            || this.matchesErrorCode("30404")

val ApiError?.isLoginExpired: Boolean
    get() = this.matchesErrorCode("20009")
            || this.matchesErrorCode("30005")
            || this.matchesErrorCode("30003")
            || this.matchesNumericCode(103)

val ApiError?.isAuthRejected: Boolean
    get() = this.matchesErrorCode("30006") || this.matchesErrorCode("30007") || this.matchesErrorCode("30008")

/**
 * The AppConfig.isDomestic() check runs first and short-circuits, so when it is false the result
 * is false without looking at the error.
 */
val ApiError?.isVipAndCode20003: Boolean
    get() = AppConfig.isDomestic() && this.matchesErrorCode("20003")

val ApiError?.isCode40Or41: Boolean
    get() = this.matchesNumericCode(40)
            || this.matchesNumericCode(41)
