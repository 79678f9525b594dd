/*
 * Turns a product list entry into display values. Each accessor reads one nested field and falls
 * back to false, an empty string or 0 when a parent object is null. Three formatters convert cent
 * amounts to yuan text with the same steps: limit the requested decimal places, drop one place per
 * trailing zero of the cent value, divide by 100 with ROUND_UP, then pass the BigDecimal to
 * SystemUtils.formatNumber. They differ only in where the amount comes from:
 * promoteProductPrice.price, productPrice.price or productPrice.singlePrice.
 */
package app.vip.util

import androidx.annotation.Size
import app.subscription.util.SystemUtils
import app.billing.model.ProductListData
import java.math.BigDecimal

fun ProductListData.ListData.isAutoRenewing() = checkBox?.mustCheck ?: false
fun ProductListData.ListData.isFreeTrial() = checkBox?.showFlag ?: false
fun ProductListData.ListData.getProductName() = checkBox?.explain ?: ""
fun ProductListData.ListData.getSubtitle() = productPrice?.moneySymbol ?: ""
/**
 * Picks the first entry with preferred == 1. When no entry has it, or data is empty, the result is
 * 0, so callers still need to bounds-check an empty list.
 */
fun ProductListData.indexOfDefaultSku() = data.indexOfFirst { it.preferred == 1 }.run { if (this < 0) 0 else this }
fun ProductListData.ListData.getCurrency() = buttonExplain?.extraExplain ?: ""
fun ProductListData.ListData.getOriginalPrice() = checkBox?.linkWords ?: ""
fun ProductListData.ListData.getPriceUnit() = buttonExplain?.mainExplain ?: ""
fun ProductListData.ListData.getName() = matingDesc

// 金额最多保留的小数位数
val DECIMAL_DIGITS = 2

// 产品金额（分）
fun ProductListData.ListData.getAmountCent(): Long = promoteProductPrice?.price ?: 0

fun ProductListData.ListData.getPriceCentValue(): Long = productPrice?.price ?: 0

fun ProductListData.ListData.getDiscountCent(): Long = productPrice?.singlePrice ?: 0

fun ProductListData.ListData.formatAmountCent(
    @Size(max = 2L, min = 0) decimalDigits: Int,
    stripTrailingZerosBeforeScale: Boolean = true
): String {
    // A request outside the range, such as 5 or -1, falls back to 2.
    var digits = if (decimalDigits !in 0..DECIMAL_DIGITS) DECIMAL_DIGITS else decimalDigits
    val amountCent = getAmountCent()
    val fenText = amountCent.toString()
    // Each trailing '0' of the cent text removes one decimal place. With 2 places, 2230 becomes
    // 22.3 and 2200 becomes 22. A value of 0 becomes 0.0, because "0" has only one digit to strip.
    if (stripTrailingZerosBeforeScale && digits > 0) {
        var endIndex = fenText.lastIndex
        while (digits > 0 && endIndex >= 0 && fenText.getOrNull(endIndex) == '0') {
            digits--
            endIndex--
        }
    }
    // ROUND_UP rounds away from zero when places are cut. For example, 2235 cents with
    // decimalDigits 0 gives 23, because the stripping loop is skipped when digits is already 0.
    val amountEn = BigDecimal(amountCent).divide(BigDecimal(100.0), digits, BigDecimal.ROUND_UP)
    return SystemUtils.formatNumber(amountEn)
}

fun ProductListData.ListData.formatPriceCent(
    @Size(max = 2L, min = 0) decimalDigits: Int,
    stripTrailingZerosBeforeScale: Boolean = true
): String {
    var digits = if (decimalDigits !in 0..DECIMAL_DIGITS) DECIMAL_DIGITS else decimalDigits
    val amountCent = getPriceCentValue()
    val fenText = amountCent.toString()
    if (stripTrailingZerosBeforeScale && digits > 0) {
        var endIndex = fenText.lastIndex
        while (digits > 0 && endIndex >= 0 && fenText.getOrNull(endIndex) == '0') {
            digits--
            endIndex--
        }
    }
    val amountEn = BigDecimal(amountCent).divide(BigDecimal(100.0), digits, BigDecimal.ROUND_UP)
    return SystemUtils.formatNumber(amountEn)
}

fun ProductListData.ListData.formatDiscountCent(
    @Size(max = 2L, min = 0) decimalDigits: Int,
    stripTrailingZerosBeforeScale: Boolean = true
): String {
    var digits = if (decimalDigits !in 0..DECIMAL_DIGITS) DECIMAL_DIGITS else decimalDigits
    val amountCent = getDiscountCent()
    val fenText = amountCent.toString()
    if (stripTrailingZerosBeforeScale && digits > 0) {
        var endIndex = fenText.lastIndex
        while (digits > 0 && endIndex >= 0 && fenText.getOrNull(endIndex) == '0') {
            digits--
            endIndex--
        }
    }
    val amountEn = BigDecimal(amountCent).divide(BigDecimal(100.0), digits, BigDecimal.ROUND_UP)
    return SystemUtils.formatNumber(amountEn)
}

fun ProductListData.ListData.getDisplayName(): String {
    // Only type 4 with style 1 shows matingDesc; every other combination shows productDesc.
    if (productType == 4 && productStyle == 1) {
        return matingDesc
    }

    return productDesc
}

fun ProductListData.ListData.getDesc() = groupId

fun ProductListData.ListData.getIcon() = productId

fun ProductListData.ListData.getType() = productType

fun ProductListData.ListData.getFirstItem() = promotions?.getOrNull(0)

fun ProductListData.ListData.getDuration() = promotionBanner

fun ProductListData.ListData.getFirstItemCount() = getFirstItem()?.promotionType ?: 0

/**
 * Falls back to the entry's own outerShowChannel when there is no first promotion or its value is
 * null.
 */
fun ProductListData.ListData.getFirstItemPrice() = getFirstItem()?.outerShowChannel ?: outerShowChannel

fun ProductListData.ListData.getStatusCode() = subPeriod
