/*
 * Reads a signed contract's fields for display. It converts planAmount from cents to a yuan
 * BigDecimal with the same range limit, trailing-zero and ROUND_UP steps as the product
 * formatters. It also maps userContractStatus to a localized label through ResourceHelper.
 */
package app.vip.util

import androidx.annotation.Size
import app.billing.model.ValidContractData
import app.talnenix.ui.util.ResourceHelper
import com.renvozo.library.mtsubxml.R
import java.math.BigDecimal

val ValidContractData.ContractItem.skuName: String get() = moneySymbol

val ValidContractData.ContractItem.priceCent: Long get() = nextWithholdTime

// 签约金额（分）按指定小数位数转为 BigDecimal（不格式化）。
//
// 参数：
// - decimalDigits：限定小数位数，范围 0..2，超出范围时取 2。
// - stripTrailingZerosBeforeScale：是否在按 scale 截断前先去掉末尾多余的零（默认 true）。
//   示例（去零）：2230 -> 22.30 -> 22.3
//   示例（不去零）：2230 -> 22.30 -> 22.30（值不变，scale 仍为2）
//
// 返回值：BigDecimal —— 以元为单位的金额对象，是否去零只影响 scale（小数位数），不改变数值
fun ValidContractData.ContractItem.toAmountDecimal(
    @Size(max = 2L, min = 0) decimalDigits: Int,
    stripTrailingZerosBeforeScale: Boolean = true
): BigDecimal {
    var digits = if (decimalDigits !in 0..2) 2 else decimalDigits
    val amountCent = planAmount
    val fenText = amountCent.toString()
    if (stripTrailingZerosBeforeScale && digits > 0) {
        // 分值末尾每有一个 0，就少保留一位小数
        var endIndex = fenText.lastIndex
        while (digits > 0 && endIndex >= 0 && fenText.getOrNull(endIndex) == '0') {
            digits--
            endIndex--
        }
    }
    // Returns the raw BigDecimal without number formatting. With stripping turned off, 2235 cents
    // at decimalDigits 1 rounds up to 22.4.
    return BigDecimal(amountCent)
        .divide(BigDecimal(100.0), digits, BigDecimal.ROUND_UP)
}

// 获取状态文字
val ValidContractData.ContractItem.statusText: String
    get() {
        // Only statuses 1 and 2 have labels; any other value gives an empty string.
        return when (userContractStatus) {
            1 -> ResourceHelper.getString(R.string.talnenix_vip__activity_vip_manger_status_try)
            2 -> ResourceHelper.getString(R.string.talnenix_vip__activity_vip_manger_status_use)
            else -> ""
        }
    }


// 是否是指定状态
fun ValidContractData.ContractItem.isStatus(status: Int) = status == subPeriod
