/*
 * Builds the subscription screens' display strings from product, contract and VIP data. Units and
 * message templates come through ResourceHelper.getString, so they are empty when AppConfig has no
 * application context. Dates go through formatDate in the default locale and time zone. Contract
 * amounts are converted from cents into whole units here.
 */
package app.talnenix.ui.util

import app.billing.model.ProductListData
import app.billing.model.ValidContractData
import app.billing.model.VipInfoByEntranceData
import app.vip.util.formatAmountCent
import com.renvozo.library.mtsubxml.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The subscription screens' texts for periods, prices, dates, VIP state and renewals. */
object VipSubTextFormatter {

    @JvmStatic
    val instance: VipSubTextFormatter
        get() = this

    /** The unit of a subscription period: 1 day, 2 week, 3 month, 4 quarter, 5 year. */
    @JvmStatic
    fun getPeriodCountText(subPeriod: Int): String = ResourceHelper.getString(
        when (subPeriod) {
            // Code 3 and any code not listed here fall through to the month unit.
            1 -> R.string.talnenix_vip__period_day
            2 -> R.string.talnenix_vip__period_week
            4 -> R.string.talnenix_vip__period_quarter
            5 -> R.string.talnenix_vip__period_year
            else -> R.string.talnenix_vip__period_month
        }
    )

    /** "month" for one period, else the count and the unit ("3 month"). */
    @JvmStatic
    fun getProductPeriodText(product: ProductListData.ListData): String =
        if (product.subPeriodDuration <= 1) getPeriodCountText(product.subPeriod)
        else "${product.subPeriodDuration}${getPeriodCountText(product.subPeriod)}"

    /** The money symbol and the amount to pay ("¥19.9"). */
    @JvmStatic
    fun getProductPriceText(product: ProductListData.ListData): String =
        (product.productPrice?.moneySymbol ?: "") + product.formatAmountCent(2)

    /**
     * Renders epoch milliseconds as a calendar date. A new formatter is built on each call because
     * SimpleDateFormat holds mutable state.
     */
    @JvmStatic
    fun formatDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))

    /** "VIP until <date>" for a member, else the not-a-member text. */
    @JvmStatic
    fun getVipStatusText(vipInfo: VipInfoByEntranceData?): String {
        // A null argument, a missing inner info or isVip false all give the not-a-member text.
        val info = vipInfo?.vipInfo
        return if (info != null && info.isVip) {
            // The template's placeholder receives invalidTime as a date.
            String.format(ResourceHelper.getString(R.string.talnenix_vip__vip_status_until), formatDate(info.invalidTime))
        } else {
            ResourceHelper.getString(R.string.talnenix_vip__vip_status_none)
        }
    }

    @JvmStatic
    fun formatNextPaymentDate(contract: ValidContractData.ContractItem): String =
        formatDate(contract.nextWithholdTime)

    /**
     * planAmount is taken as cents: 1990 becomes 19.9, and 2000 becomes 20. toPlainString keeps
     * the stripped 20 from printing as 2E+1.
     */
    @JvmStatic
    fun formatNextPaymentAmount(contract: ValidContractData.ContractItem): String =
        contract.moneySymbol + java.math.BigDecimal(contract.planAmount).divide(java.math.BigDecimal(100)).stripTrailingZeros().toPlainString()

    /**
     * A duration of 0 or less is shown as 1, so the text always carries a count before the unit.
     */
    @JvmStatic
    fun formatNextPaymentDesc(contract: ValidContractData.ContractItem): String =
        String.format(
            ResourceHelper.getString(R.string.talnenix_vip__next_payment_desc),
            contract.subPeriodDuration.coerceAtLeast(1).toString() + getPeriodCountText(contract.subPeriod)
        )

    @JvmStatic
    fun formatAutoRenewOffMessage(nextWithholdTime: Long): String =
        String.format(ResourceHelper.getString(R.string.talnenix_vip__auto_renew_off_message), formatDate(nextWithholdTime))
}
