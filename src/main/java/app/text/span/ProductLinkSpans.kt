/*
 * Formats a product's price text and turns the original price inside it into a colored, clickable
 * link, then appends an optional marker drawn as an info icon that opens a dialog. The movement
 * method and the icon span are created lazily once and then shared by every caller. A tap on the
 * price opens the checkbox link URL in a web activity when the product's meidouRights carry a link
 * text; otherwise it reports the checkbox protocol type through IdCallback. All of this runs only
 * when hasClickableLink holds for the product.
 */
package app.text.span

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
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.ViewUtils
import app.talnenix.ui.util.VipSubTextFormatter
import app.vip.util.getOriginalPrice
import app.vip.util.isAutoRenewing
import app.vip.util.isFreeTrial
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog
import com.renvozo.library.mtsubxml.widget.FontIconView
import kotlin.math.max
import kotlin.math.min

/**
 * 商品说明文字中的链接与信息图标。
 */
object ProductLinkSpans {
    /**
     * 处理滚动的MovementMethod
     */
    private lateinit var linkMovementMethod: ScrollAwareLinkMovementMethod

    /**
     * 信息图标.
     */
    private lateinit var infoIconSpan: ImageSpan

    /**
     * Creates one shared instance on first use; later calls return that same object.
     */
    fun getLinkMovementMethod(): LinkMovementMethod {
        if (!this::linkMovementMethod.isInitialized) {
            linkMovementMethod = ScrollAwareLinkMovementMethod()
            return linkMovementMethod
        }
        return linkMovementMethod
    }

    /**
     * Built with the first context passed in; later calls ignore their context and return the same
     * 19dp square icon span tinted from that first theme.
     */
    fun getInfoIconSpan(context: Context): ImageSpan {
        if (!this::infoIconSpan.isInitialized) {
            val iconDrawable = IconFontDrawable(context).apply {
                setSquareSize(DensityUtils.dpToPx(19f).toInt())
                setIconText(ResourceHelper.getString(R.string.talnenix_info))
                setTintColor(
                    ResourceHelper.getThemeColor(
                        context,
                        R.attr.talnenix_color_contentTertiary
                    )
                )
            }
            infoIconSpan = CenteredImageSpan(iconDrawable)
            return infoIconSpan
        }
        return infoIconSpan
    }

    fun createProductClickSpan(
        context: Context,
        product: ProductListData.ListData,
        themeId: Int,
        callback: IdCallback
    ): ClickableSpan {
        return ProductLinkSpan(product, context, themeId, callback)
    }

    /**
     * Uses the meidou link color attribute when isMeidou is true, the regular link color
     * otherwise.
     */
    fun createLinkColorSpan(context: Context, isMeidou: Boolean): ForegroundColorSpan {
        return if (isMeidou) ForegroundColorSpan(
            ResourceHelper.getThemeColor(
                context,
                R.attr.talnenix_color_contentMeidouLink
            )
        ) else ForegroundColorSpan(
            ResourceHelper.getThemeColor(
                context,
                R.attr.talnenix_color_contentLink
            )
        )
    }

    /**
     * True when the rights carry a non-empty link text, otherwise only when the product is both
     * auto-renewing and a free trial; a null product gives false.
     */
    fun hasClickableLink(product: ProductListData.ListData?): Boolean {
        return when {
            product?.meidouRights?.linkText.isNullOrEmpty().not() -> true
            product != null -> product.isAutoRenewing() && product.isFreeTrial()
            else -> false
        }
    }

    fun bindProductText(
        product: ProductListData.ListData,
        view: TextView?,
        themeId: Int,
        context: FragmentActivity,
        callback: IdCallback
    ) {
        // Without a clickable link the view is left untouched, including its text and visibility.
        if (hasClickableLink(product)) {
            view?.run {
                val originalPrice = product.getOriginalPrice()
                val text = VipSubTextFormatter.getProductPriceText(product)
                val builder = SpannableStringBuilder(text)
                // 给原价文字加上链接颜色和点击事件
                val endIndex = originalPrice.length
                // First case-sensitive match of the original price; for text "Was 30, now 15" and
                // price "30", price=4 and startIndex=6, covering exactly the price. If the price
                // is not found (-1), no spans are added.
                val price = text.indexOf(originalPrice, 0, false)
                val startIndex = price + endIndex
                if (price >= 0 && startIndex <= builder.length) {
                    builder.setSpan(
                        createLinkColorSpan(
                            this.context,
                            !product.meidouRights.linkText.isNullOrEmpty()
                        ),
                        price,
                        startIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.setSpan(
                        createProductClickSpan(this.context, product, themeId, callback),
                        price,
                        startIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                val fontIconView = FontIconView(this.context)
                fontIconView.text = ResourceHelper.getString(R.string.talnenix_info)
                val showInfo = product.checkBox.questionMarkFlag
                if (showInfo) {
                    // The marker is appended with two spaces and covered by the icon span, so its
                    // own characters are never drawn; lastIndexOf finds the copy just appended
                    // even if the text already contains the marker.
                    val flag = "#?#"
                    val tokenIcon = flag + "  "
                    builder.append(tokenIcon)

                    val subLength = 1
                    val dialogStartIndex = builder.lastIndexOf(flag)
                    val dialogEndIndex = dialogStartIndex + flag.length
                    builder.setSpan(
                        getInfoIconSpan(this.context),
                        dialogStartIndex,
                        dialogEndIndex,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    // The click span covers the marker plus the first trailing space, with its
                    // start at least 1 and its end at most length - 1: text of 15 chars grows to
                    // 20, the marker sits at 15..18 and the click span at 15..19.
                    builder.setSpan(
                        createInfoDialogSpan(context, themeId),
                        max(dialogStartIndex, subLength),
                        min(dialogEndIndex + subLength, builder.length - 1),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                // scrollTo clears any scroll left from an earlier bind; without the link movement
                // method the clickable spans would not receive taps.
                setText(builder)
                scrollTo(0, 0)
                movementMethod = getLinkMovementMethod()
                ViewUtils.showView(this)
            }
        }
    }

    fun createInfoDialogSpan(context: FragmentActivity, themeId: Int): ClickableSpan {
        return InfoDialogSpan(context, themeId)
    }

    /**
     * 选中某个ID。
     */
    interface IdCallback {
        fun onIdSelected(id: Int)
    }

    /**
     * 点击商品链接。
     */
    internal class ProductLinkSpan(
        private val product: ProductListData.ListData, private val context: Context,
        private val themeId: Int, private val callback: IdCallback
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Clicks for which ClickThrottle.isFastClick returns true are ignored.
            if (!ClickThrottle.isFastClick()) {
                if (product.meidouRights.linkText.isNullOrEmpty().not()) {
                    SubSimpleWebActivity.launch(
                        context,
                        themeId,
                        product.checkBox.linkUrl,
                        false,
                        ResourceHelper.getString(R.string.talnenix_vip__vip_sub_vip_join_dialog_service)
                    )
                } else {
                    callback.onIdSelected(product.checkBox.protocolType)
                }
            }
        }

        /**
         * Only turns off the underline; the base method is not called, so the color comes from the
         * separate ForegroundColorSpan over the same range.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * 点击信息图标弹出对话框。
     */
    internal class InfoDialogSpan(
        private val activity: FragmentActivity,
        private val themeId: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Throttled like the price link; the dialog is built with the activity and the theme
            // id given at creation.
            if (!ClickThrottle.isFastClick()) {
                CommonAlertDialog.Builder(activity)
                    .create(themeId)
                    .show()
            }
        }

        /**
         * Gives the span range the same tertiary content color as the info icon, without an
         * underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ResourceHelper.getThemeColor(
                activity,
                R.attr.talnenix_color_contentTertiary
            )
            ds.isUnderlineText = false
        }
    }
}
