package app.talnenix.ui.util

/**
 * Virtual-currency amounts as the shopping cart shows them: whole units, no currency symbol.
 */
object PriceUtil {

    fun format(amount: Long): String = amount.toString()

    fun formatToString(amount: Long): String = format(amount)
}
