/*
 * Converts an amount counted in hundredths to a decimal by dividing by 100. It keeps at most two
 * places, rounds up, and passes the result to SystemUtils.formatNumber for text output.
 */
package app.subscription.util

import androidx.annotation.Size
import java.math.RoundingMode

internal object MoneyFormatter {

    /**
     * @param decimalDigits 小数点位数
     * @param amount        金额数值
     * @param removeZero    是否去掉小数点后末尾的 0，默认 true
     */
    fun formatMoney(
        @Size(min = 0, max = 2) decimalDigits: Int,
        amount: Long,
        removeZero: Boolean = true,
    ): String {
        var newDecimalDigits = decimalDigits
        // Out-of-range values fall back to 2; for example, 5 and -1 both give two places.
        if (newDecimalDigits < 0 || newDecimalDigits > 2) {
            // 最大允许保留两位小数
            newDecimalDigits = 2
        }
        var number = amount.toString()
        // Each trailing zero of the raw amount drops one place: 1250 with 2 digits gives scale 1,
        // which is 12.5, and 1200 gives scale 0, which is 12; 0 gives 0.
        while (removeZero && newDecimalDigits > 0 && number.getOrNull(number.lastIndex) == '0') {
            number = number.substring(0, number.lastIndex)
            newDecimalDigits -= 1
        }
        val money = amount.toBigDecimal()
            .divide(100.toBigDecimal(), newDecimalDigits, RoundingMode.UP)
        return SystemUtils.formatNumber(money)
    }
}
