/*
 * Builds the styled price text shown in a sale TextView: the original price inside it becomes a
 * colored, tappable link that runs a callback, and when the product's question-mark flag is set,
 * an info icon is appended that opens an alert dialog. The movement method and the icon span are
 * stored in object fields when first created and reused on every later call, while the color and
 * click spans are created fresh on each call.
 */
package app.talnenix.ui.util

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.billing.model.ProductListData
import app.text.span.CenteredImageSpan
import app.text.span.IconFontDrawable
import app.text.span.ScrollAwareLinkMovementMethod
import app.vip.util.getOriginalPrice
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog
import com.renvozo.library.mtsubxml.widget.FontIconView
import kotlin.math.max
import kotlin.math.min

object LinkSpanHelper {

    interface Callback {
        fun onClick()
    }


    /**
     * Created on first use and then shared by every TextView that asks for it.
     */
    private var movementMethod: ScrollAwareLinkMovementMethod? = null

    fun getMovementMethod(): LinkMovementMethod {
        return movementMethod ?: ScrollAwareLinkMovementMethod().also {
            movementMethod = it
        }
    }

    private var iconSpan: ImageSpan? = null

    /**
     * Cached after the first call, so later contexts are ignored and the icon keeps the size and
     * tint taken from the first caller's theme.
     */
    fun getIconSpan(context: Context): ImageSpan {
        return iconSpan ?: CenteredImageSpan(
            IconFontDrawable(context).apply {
                setSquareSize(DensityUtils.dpF(18f).toInt())
                setIconText(ResourceHelper.getString(R.string.talnenix_info))
                setTintColor(
                    ResourceHelper.getThemeColor(
                        context,
                        R.attr.talnenix_color_contentTertiary
                    )
                )
            }
        ).also {
            iconSpan = it
        }
    }

    private var linkSpan: ForegroundColorSpan? = null
    /**
     * Returns a new span on each call, colored from the Meidou link attribute when colorMeidou is
     * true and from the regular link attribute otherwise.
     */
    fun createLinkSpan(context: Context, colorMeidou: Boolean): ForegroundColorSpan {
       return if (colorMeidou){
            ForegroundColorSpan(
                ResourceHelper.getThemeColor(
                    context,
                    R.attr.talnenix_color_contentMeidouLink
                )
            )
        } else{
            ForegroundColorSpan(
                ResourceHelper.getThemeColor(
                    context,
                    R.attr.talnenix_color_contentLink
                )
            )
        }.also { linkSpan = it }
    }

    /**
     * Runs the callback on tap and turns off the default underline; because the paint color is
     * left untouched, a separate ForegroundColorSpan supplies the link color.
     */
    private class CallbackClickSpan(private val callback: Callback) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback.onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    fun createCallbackSpan(context: Context, callback: Callback): ClickableSpan =
        CallbackClickSpan(callback)

    fun createDialogSpan(activity: Activity, textRes: Int): ClickableSpan {
        return MessageDialogSpan(activity, textRes)
    }

    /**
     * Opens an alert dialog built from the text resource on tap, and draws its range in the
     * tertiary content color with no underline.
     */
    private class MessageDialogSpan(
        private val activity: Activity,
        private val resId: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            CommonAlertDialog.Builder(activity).create(resId).show()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ResourceHelper.getThemeColor(activity, R.attr.talnenix_color_contentTertiary)
            ds.isUnderlineText = false
        }
    }

    /**
     * Does nothing when saleView is null; otherwise it replaces the view's text, resets its
     * scroll, installs the shared movement method and shows the view.
     */
    fun applyProductText(
        activity: FragmentActivity,
        resId: Int,
        product: ProductListData.ListData,
        saleView: TextView?,
        callback: Callback,
        colorMeidou: Boolean
    ) {
        saleView?.apply {
            val originalPrice = product.getOriginalPrice()
            val basePrice = VipSubTextFormatter.instance.getProductPriceText(product)
            val spannable = SpannableStringBuilder(basePrice)
            // indexOf gives -1 when the original price is absent from the price text; the check
            // below then skips both link spans and leaves the price plain.
            val start = basePrice.indexOf(originalPrice)
            val end = start + originalPrice.length
            if (start >= 0 && end <= spannable.length) {
                spannable.apply {
                    // Both spans cover the same range: one colors it and the other makes it
                    // tappable.
                    setSpan(
                        createLinkSpan(context, colorMeidou),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        createCallbackSpan(context, callback),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            val fontIcon = FontIconView(context)
            val fontIconText = ResourceHelper.getString(R.string.talnenix_info)
            fontIcon.text = fontIconText
            if (product.checkBox.questionMarkFlag) {
                // "#?#" is a placeholder that the info icon span covers
                val seq = "#?#"
                val append = "  "
                val contentSeq = seq + append
                // With a price text of length 10, the placeholder occupies 10 to 13 and the two
                // spaces 13 to 15, giving a length of 15.
                spannable.append(contentSeq)
                // Always 1: it widens the dialog span one character past the placeholder.
                val maxLine = max(1, 0)
                val startIndexImg = spannable.lastIndexOf(seq)
                val endIndexImg = startIndexImg + seq.length
                // The icon replaces the placeholder characters 10 to 13; EXCLUSIVE_INCLUSIVE lets
                // text inserted at its end join the span.
                spannable.setSpan(
                    getIconSpan(context),
                    startIndexImg,
                    endIndexImg,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                // The start is held at 1 or more and the end at length minus 1 or less; in the
                // example the end is min(14, 14), so the span covers 10 to 14, and tapping either
                // the icon or the first trailing space opens the dialog.
                spannable.setSpan(
                    createDialogSpan(activity, resId),
                    max(startIndexImg, 1),
                    min(
                        endIndexImg.plus(maxLine),
                        spannable.length.minus(1)
                    ),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            // Scrolling to the top clears any offset left by earlier text, and the link movement
            // method is what lets the clickable spans receive taps.
            this.text = spannable
            scrollTo(0, 0)
            movementMethod = getMovementMethod()
            ViewUtils.showView(this)
        }
    }
}
