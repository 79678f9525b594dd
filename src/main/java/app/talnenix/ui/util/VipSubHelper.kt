package app.talnenix.ui.util

import android.view.View
import app.billing.model.ApiError
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.mtsubxml.R
import java.math.BigInteger

/**
 * Redeem-code rules (from the server's prefix list that init or the redeem dialog stored in
 * AppConfig), the redeem screens' error text and the corner radius of their header image.
 */
object VipSubHelper {

    @JvmStatic
    val instance: VipSubHelper
        get() = this

    /**
     * A code matches when it has the length the server gives (none given: any length) and starts
     * with one of its prefixes, the rest lying in that prefix's code range when one is given.
     * Without a prefix list nothing matches.
     */
    @JvmStatic
    fun matchesRedeemRules(code: String): Boolean {
        val rules = AppConfig.getPrefix() ?: return false
        val trimmed = code.trim()
        if (trimmed.isEmpty()) return false
        if (rules.redeemCodeLength > 0 && trimmed.length != rules.redeemCodeLength) return false
        return rules.prefixList.any { prefix ->
            val head = Regex("^(?:" + prefix.prefixRegular + ")").find(trimmed)
            if (prefix.prefixRegular.isEmpty() || head == null) return@any false
            val rest = trimmed.substring(head.value.length)
            inRange(rest, prefix.prefixCodeStart, prefix.prefixCodeEnd)
        }
    }

    private fun inRange(value: String, start: String, end: String): Boolean {
        if (start.isEmpty() || end.isEmpty()) return true
        val v = value.toBigIntegerOrNull()
        val s = start.toBigIntegerOrNull()
        val e = end.toBigIntegerOrNull()
        if (v != null && s != null && e != null) return v >= s && v <= e
        return value >= start && value <= end
    }

    private fun String.toBigIntegerOrNull(): BigInteger? =
        if (isNotEmpty() && all { it.isDigit() }) BigInteger(this) else null

    /**
     * What the user typed may be sent when it is not blank and, where the server gave rules (a
     * length or prefixes), fits them; the server judges the code itself.
     */
    @JvmStatic
    fun isValidRedeemCode(code: String): Boolean {
        if (code.isBlank()) return false
        val rules = AppConfig.getPrefix() ?: return true
        if (rules.redeemCodeLength <= 0 && rules.prefixList.isEmpty()) return true
        return matchesRedeemRules(code)
    }

    /** The server's message, or the redeem error text when the server gave none. */
    @JvmStatic
    fun getErrorMessage(error: ApiError): String =
        error.message.ifEmpty { ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_redeem_error) }

    /** The header image's corners: a tenth of its width, at least 8 px. */
    @JvmStatic
    fun getRadius(view: View): Float = maxOf(view.width / 10f, 8f)
}
