package app.vip.util

import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import app.billing.model.VipInfoByEntranceData.VipInfo
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import kotlin.math.floor
import kotlin.math.max

fun VipInfo?.getCurrentMillis(): Long = System.currentTimeMillis()

// 已开通天数，至少为 1
fun VipInfo.getRemainingDays(): Int {
    // The result is floored and at least 1. 36 hours gives 1 and 50 hours gives 2. A zero or
    // negative span also gives 1.
    val days = (getElapsedMillis().toDouble() / 86400000L)
    return max(floor(days), 1.0).toInt()
}

// 已开通毫秒数
fun VipInfo?.getElapsedMillis(): Long {
    // With a null receiver the start is 0, so this returns the current epoch millis.
    return getCurrentMillis() - getStartMillis()
}

// 开通时间（毫秒）
fun VipInfo?.getStartMillis() = this?.invalidTime ?: 0L

/** A VIP info that the answer carried (Gson leaves vip_info null when the answer has none). */
val VipInfo?.isValid: Boolean
    get() = this != null

// 是否为空码
fun VipInfo?.isCodeEmpty() = this?.showTips == null || this.showTips.isEmpty()

fun VipInfo?.getVipState(): Int {
    // Order matters: a member counts as 0 even when invalidTime is 0 or the user is logged out.
    return when {
        this.hasVipPermission() -> 0 // 正式用户
        this?.invalidTime == 0L || !AccountsBaseUtil.isLoggedIn() -> 2 // 未开通
        else -> 1 // 试用用户
    }
}

fun VipInfo?.isVip() = hasVipPermission()

/**
 * && binds tighter than ||. A last buyer type of 1 wins even when the receiver is null.
 */
fun VipInfo?.hasVipPermission(): Boolean {
    // 最近购买类型为 1 即视为会员；为 2 则不是；否则取 isVipMember
    return SubscriptionStateManager.isLastBuyerType(1) ||
            !SubscriptionStateManager.isLastBuyerType(2) && this?.isVip == true
}

// 是否是试用账号
fun VipInfo?.isTrialState() = 1 == getVipState()
