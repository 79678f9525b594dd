/*
 * Binds one horizontal subscription product card in a RecyclerView list. When the product carries
 * a combination product, a switch lets the card flip between the main product's texts and the
 * combination's texts. handleViewEvent looks up the child views first. bindData then fills texts,
 * backgrounds and selection style, and installs the click and switch listeners that call the
 * companion helpers. Selection is tracked in one companion-level index, and buildPriceText and
 * buildPeriodText vary their strings by language and device tier.
 */
package app.vip.horizontal

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import app.billing.model.ProductListData
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.VipSubTextFormatter
import app.subscription.bridge.config.AppConfig
import app.vip.util.formatPriceCent
import app.vip.util.getDisplayName
import app.vip.util.getSubtitle
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData

/**
 * IAB 横向商品项：存在组合商品（[ProductListData.ListData.combinationProduct]）时显示开关，
 * 在当前商品与组合商品之间切换展示。
 *
 * 开关状态写回 `promotionSwitch` 字段（1=开启，0=关闭）。
 */
class HorizontalProductItem : BaseViewHolderHandler<ProductListData.ListData>() {

    /**
     * Holds the selection index and the two listener bodies. Because this is a companion object,
     * selectedIndex is one value shared by all cards of this class, not one per card.
     */
    companion object {
        /**
         * Position of the last selected card, or -1 before any selection. bindData compares each
         * bound position with it to restore the selected style when a card is rebound.
         */
        private var selectedIndex: Int = -1

        /**
         * Selects the clicked item and applies the selected style.
         */
        private fun onClickItem(position: Int, item: HorizontalProductItem, view: View) {
            // Event 1 carries the clicked view only when the click changes the selection. A repeat
            // click on the already selected position reaches dispatchEvent with null instead.
            if (selectedIndex != position) {
                item.dispatchEvent(1, position, view)
            } else {
                item.dispatchEvent(1, position, null)
            }

            // Only this card's views are changed here; this method restyles no other card.
            item.backgroundLayout?.setSelected(true)
            item.checkIcon?.setText(R.string.talnenix_checkMarkBold)
            item.checkIcon?.setSelected(true)

            // Stored after dispatch, so while dispatchEvent runs, selectedIndex still holds the
            // previous position.
            selectedIndex = position
            // Update text colors for selected state
            item.totalPrice?.let {
                it.setTextColor(
                    ResourceHelper.resolveColor(it.context, R.attr.talnenix_color_contentPricePackageLabelSelected)
                )
            }
            item.secondaryTotalPrice?.let {
                it.setTextColor(
                    ResourceHelper.resolveColor(it.context, R.attr.talnenix_color_contentPricePackageLabelSelected)
                )
            }
            // Update stroke
            item.backgroundLayout?.setStrokeWidth(DensityUtils.dpF(1.5f))
            // A 1.5dp stroke with model 0 is the selected border, as in the selected branch of
            // bindData. The unselected branch there uses model 1 and width 0.
            item.backgroundLayout?.setStrokeModel(0)
        }

        /**
         * Selects the item, stores the switch state and shows either the product or its combination product.
         */
        private fun onSwitchChanged(
            item: HorizontalProductItem,
            currentDataOrigin: RecyclerViewData<ProductListData.ListData>,
            position: Int,
            currentData: ProductListData.ListData,
            button: CompoundButton,
            isChecked: Boolean
        ) {
            // The click first runs the listener that bindData set on backgroundLayout. That
            // selects this card through onClickItem before the switch event below is dispatched.
            item.backgroundLayout?.performClick()

            val switchLayout = item.switchLayout
            val switchBackgroundLayout = item.switchBackgroundLayout

            // Update backgrounds
            if (isChecked) {
                // The _s drawables mark the switch-on state. bindData picks the same pair from
                // promotionSwitch, so both places must stay in step.
                switchLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page_bb_s)
                switchBackgroundLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page_s)
            } else {
                switchLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page_bb)
                switchBackgroundLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page)
            }

            // Update data state
            currentDataOrigin.data.promotionSwitch = if (isChecked) 1 else 0

            // Dispatch and update UI
            if (isChecked) {
                // Event 2 is sent when the switch turns on and event 3 (below) when it turns off.
                // Both pass the card view.
                item.dispatchEvent(2, position, item.backgroundLayout)

                // The text is set before applyOnGradient runs, because the gradient width is
                // computed from the current text length.
                item.bottomDesc?.let { bottomDesc ->
                    bottomDesc.text = currentData.promotionExplain
                    item.applyOnGradient(bottomDesc)
                }

                // An empty banner makes the layout INVISIBLE rather than GONE, so it keeps its
                // space and the card layout does not shift.
                if (currentData.promotionBanner.isEmpty()) {
                    item.promotionBannerLayout?.visibility = View.INVISIBLE
                } else {
                    item.promotionBannerLayout?.visibility = View.VISIBLE
                    item.promotionText?.text = currentData.promotionBanner
                    item.promotionText?.requestLayout()
                }

                // With the switch on, the card shows the main product's own title, unit, price and
                // period text.
                item.titleText?.text = currentData.meidouRights.text
                item.unitText?.text = currentData.coinPlularValue
                item.totalPrice?.text = item.buildPriceText(currentData)
                item.secondaryTotalPrice?.text = item.buildPeriodText(currentData)
                // The display name is wrapped in full-width parentheses. It is cleared when empty,
                // so a recycled view keeps no older name.
                if (currentData.getDisplayName().isNotEmpty()) {
                    item.unitPrice?.text = "（${currentData.getDisplayName()}）"
                } else {
                    item.unitPrice?.text = ""
                }

                // If the combination's top text was showing, its layout slides up 8dp and the text
                // fades out, ending GONE through HideOnEndListener. Otherwise the text stays GONE
                // with its layout visible.
                if (item.topDesc?.visibility == View.VISIBLE) {
                    item.animateTranslate(item.topDescLayout, true, item.topDesc)
                    item.hideWithFade(item.topDesc)
                } else {
                    item.topDescLayout?.visibility = View.VISIBLE
                    item.topDesc?.visibility = View.GONE
                }
            } else {
                // Switch off: the card shows the combination product's texts, and the bottom text
                // shows the close explanation in the off colour.
                item.dispatchEvent(3, position, item.backgroundLayout)

                item.bottomDesc?.let { bottomDesc ->
                    bottomDesc.text = currentData.promotionCloseExplain
                    item.applyOffGradient(bottomDesc)
                }

                // When combinationProduct is null, nothing below runs and the previous title and
                // price stay in place.
                currentData.combinationProduct?.let { combo ->
                    if (combo.promotionBanner.isEmpty()) {
                        item.promotionBannerLayout?.visibility = View.INVISIBLE
                    } else {
                        item.promotionBannerLayout?.visibility = View.VISIBLE
                        item.promotionText?.text = combo.promotionBanner
                        item.promotionText?.requestLayout()
                    }
                    item.totalPrice?.text = item.buildPriceText(combo)
                    item.secondaryTotalPrice?.text = item.buildPeriodText(combo)
                    item.titleText?.text = combo.meidouRights.text
                    item.unitText?.text = combo.coinPlularValue
                    // The top text slides in and fades in only when the combination has an
                    // explanation. animateTranslate makes it visible again when the slide ends.
                    item.topDesc?.let { topDesc ->
                        if (combo.promotionExplain.isNotEmpty()) {
                            topDesc.text = combo.promotionExplain
                            item.animateTranslate(item.topDescLayout, false, topDesc)
                            item.showWithFade(topDesc)
                            // The gradient is applied after the text is set, because its width
                            // comes from the text length.
                            item.applyHighlightGradient(topDesc)
                        } else {
                            topDesc.visibility = View.GONE
                            item.topDescLayout?.visibility = View.VISIBLE
                        }
                    }

                    if (combo.getDisplayName().isNotEmpty()) {
                        item.unitPrice?.text = "（${combo.getDisplayName()}）"
                    } else {
                        item.unitPrice?.text = ""
                    }
                }
            }
        }

    }

    /**
     * View references filled by handleViewEvent. Each is nullable and read through safe calls, so
     * a layout lacking an id skips that update instead of throwing.
     */
    private var titleText: TextView? = null
    private var unitText: TextView? = null
    private var topLayout: LinearLayoutCompat? = null
    private var topDescLayout: LinearLayoutCompat? = null
    private var checkIcon: FontIconView? = null
    private var bottomDesc: TextView? = null
    private var topDesc: TextView? = null
    private var unitPrice: TextView? = null
    private var promotionBannerLayout: TalneNixGradientBackgroundLayout? = null
    /**
     * The card body. Its click listener drives selection, and its selected flag and stroke show
     * whether this card is chosen.
     */
    private var backgroundLayout: GradientStrokeLayout? = null
    /**
     * Made visible only for products with a combination product. Its background drawable tracks
     * the switch state.
     */
    private var switchLayout: GradientStrokeLayout? = null
    private var switchView: SwitchCompat? = null
    private var switchBackgroundLayout: GradientStrokeLayout? = null
    private var promotionText: TextView? = null
    private var totalPrice: TextView? = null
    private var secondaryTotalPrice: TextView? = null
    /**
     * Layout inflated for each card; handleViewEvent finds its child views by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.talnenix_vip__item_vip_sub_horizontal_product_iab_page
    }
    /**
     * Number of items in the attached adapter, or 0 when none is attached.
     */
    private val itemCount: Int
        get() {
            val adapter = adapter ?: return 0
            return adapter.itemCount
        }
    /**
     * Fills one card in this order: plain-product texts or the switch side chosen by
     * promotionSwitch, then the click listener, then the selected style. Views are set on every
     * bind because recycled holders keep state from earlier positions.
     */
    override fun bindData(viewHolder: InternalViewHolder, currentDataOrigin: RecyclerViewData<ProductListData.ListData>, position: Int) {
        val currentData = currentDataOrigin.data
        topLayout?.let { 
            // Example: with 3 products the top layout gets 12dp top and bottom padding. With 2
            // products, or with no adapter, it gets 18dp.
            if (itemCount > 2) {
                it.setPaddingRelative(DensityUtils.dp(0), DensityUtils.dp(12), DensityUtils.dp(0), DensityUtils.dp(12))
            } else {
                it.setPaddingRelative(DensityUtils.dp(0), DensityUtils.dp(18), DensityUtils.dp(0), DensityUtils.dp(18))
            }
        }
        // A plain product with no combination shows only its own texts; the else branch further
        // down hides the switch.
        if (currentData.combinationProduct == null) {
            if (currentData.promotionBanner.isEmpty()) {
                promotionBannerLayout?.visibility = View.INVISIBLE
            }else{
                promotionBannerLayout?.visibility = View.VISIBLE
            }
            titleText?.text = currentData.meidouRights.text
            unitText?.text = currentData.coinPlularValue
            totalPrice?.text = buildPriceText(currentData)
            secondaryTotalPrice?.text = buildPeriodText(currentData)
            if (currentData.getDisplayName().isNotEmpty()) {
                unitPrice?.text = "（${currentData.getDisplayName()}）"
            } else {
                unitPrice?.text = ""
            }
        }


        // A product with a combination gets the switch. Its checked state is rebuilt from
        // promotionSwitch, where 1 means on and any other value means off.
        if (currentData.combinationProduct != null) {

            // 对于带折扣组合的商品，显示开关并设置初始状态
            switchLayout?.visibility = View.VISIBLE

            // 设置初始状态
            switchView?.isChecked = currentData.promotionSwitch == 1
            // isSelected mirrors isChecked, so drawables keyed on the selected state match the
            // switch.
            switchView?.isSelected = switchView?.isChecked ?: false
            if (switchView?.isChecked == true) {
                switchLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page_bb_s)
                switchBackgroundLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page_s)
            } else {
                switchLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_vip_sub_product_promotion_banner_2c_page_bb)
                switchBackgroundLayout?.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page)
            }
            // 设置提示文字
            bottomDesc?.visibility = View.VISIBLE
            // Switch on hides topDesc and shows the main product's texts; switch off shows the
            // combination's texts.
            if (switchView?.isChecked == true) {//开
                topDesc?.visibility = View.GONE
                bottomDesc?.text = currentDataOrigin.data.promotionExplain
                promotionText?.text = currentData.promotionBanner
                if (currentData.promotionBanner.isEmpty()) {
                    promotionBannerLayout?.visibility = View.INVISIBLE
                }else{
                    promotionBannerLayout?.visibility = View.VISIBLE
                    promotionText?.text = currentData.promotionBanner
                }
                bottomDesc?.let {
                    applyOnGradient(it)
                }
                if (currentData.getDisplayName().isNotEmpty()) {
                    unitPrice?.text = "（${currentData.getDisplayName()}）"
                } else {
                    unitPrice?.text = ""
                }
                // 主商品：展示当前商品价格
                titleText?.text = currentData.meidouRights.text
                unitText?.text = currentData.coinPlularValue
                totalPrice?.text = buildPriceText(currentData)
                secondaryTotalPrice?.text = buildPeriodText(currentData)

                // The top description layout stays visible even though its text is GONE, matching
                // the on state that onSwitchChanged leaves.
                topDescLayout?.visibility = View.VISIBLE
            } else {//关
                // Switch off: the bottom text shows the close explanation, coloured by
                // applyOffGradient further down.
                bottomDesc?.text = currentDataOrigin.data.promotionCloseExplain
                currentData.combinationProduct?.let { combo ->

                    if (combo.promotionBanner.isEmpty()) {
                        promotionBannerLayout?.visibility = View.INVISIBLE
                    }else{
                        promotionBannerLayout?.visibility = View.VISIBLE
                        promotionText?.text = combo.promotionBanner
                    }
                    promotionText?.text = combo.promotionBanner
                    // 副商品：展示副商品价格及其高亮文案
                    if (combo.promotionExplain.isNotEmpty()) {
                        topDesc?.visibility = View.VISIBLE
                        topDesc?.text = combo.promotionExplain
                        topDesc?.let {
                            applyHighlightGradient(it)
                        }
                    } else {
                        topDesc?.visibility = View.GONE
                    }
                    titleText?.text = combo.meidouRights.text
                    unitText?.text = combo.coinPlularValue
                    totalPrice?.text = buildPriceText(combo)
                    secondaryTotalPrice?.text = buildPeriodText(combo)
                    if (combo.getDisplayName().isNotEmpty()) {
                        unitPrice?.text = "（${combo.getDisplayName()}）"
                    } else {
                        unitPrice?.text = ""
                    }
                }

                // The off colour is applied after the bottom text was set above, because the
                // gradient width depends on the text length.
                bottomDesc?.let {
                    applyOffGradient(it)
                }
            }

            // 开关变化监听
            switchView?.setOnCheckedChangeListener { button, isChecked ->
                onSwitchChanged(this, currentDataOrigin, position, currentData, button, isChecked)
            }
        } else {
            // Without a combination, the top text and switch are hidden, so a card recycled from a
            // combination product shows neither.
            topDesc?.visibility = View.GONE
            switchLayout?.visibility = View.GONE
            promotionText?.text = currentData.promotionBanner
        }

        // Re-measures the banner text after its content may have changed.
        promotionText?.requestLayout()
        // The listener captures this bind's position, and a later bind replaces it with the new
        // position.
        backgroundLayout?.setOnClickListener {
            onClickItem(position, this, it)
        }

        // A card is shown selected if its data is marked preferred or if selectedIndex equals its
        // position. preferred is reset to 0, so the preselection fires once and later binds match
        // through selectedIndex. Example: item 1 with preferred 1 is selected on its first bind
        // and sets selectedIndex to 1; its next bind matches selectedIndex.
        if (currentData.preferred == 1 || selectedIndex == position) {
            currentData.preferred = 0
            backgroundLayout?.isSelected = true
            // Event 1 is sent with the card view on every bind of the selected card, not only on
            // clicks.
            dispatchEvent(1, position, backgroundLayout)
            selectedIndex = position
            checkIcon?.setText(R.string.talnenix_checkMarkBold)
            checkIcon?.isSelected = true
            totalPrice?.let {
                it.setTextColor(ResourceHelper.resolveColor(it.context, R.attr.talnenix_color_contentPricePackageLabelSelected))
            }
            secondaryTotalPrice?.let {
                it.setTextColor(ResourceHelper.resolveColor(it.context, R.attr.talnenix_color_contentPricePackageLabelSelected))
            }
            backgroundLayout?.setStrokeWidth(DensityUtils.dpF(1.5f))
            backgroundLayout?.setStrokeModel(0)
        } else {
            // Unselected: the check icon text is emptied and the stroke is turned off with width 0
            // and model 1.
            backgroundLayout?.isSelected = false
            checkIcon?.setText("")
            checkIcon?.isSelected = false
            backgroundLayout?.setStrokeWidth(DensityUtils.dpF(0f))
            backgroundLayout?.setStrokeModel(1)
        }
    }

    /**
     * 显示视图的辅助方法
     */
    private fun showWithFade(view: View?) {
        // The animator sets alpha from 0 to 1 over 300 ms, so the fade starts from transparent
        // whatever alpha an earlier fade-out left.
        view?.visibility = View.VISIBLE
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        fadeIn.duration = 300
        fadeIn.start()
    }

    /**
     * 隐藏视图的辅助方法
     */
    private fun hideWithFade(view: View?) {
        // Fades alpha from 1 to 0 over 300 ms, after which the listener sets the view GONE. Alpha
        // stays 0 until showWithFade animates it back up.
        val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        fadeOut.duration = 300
        fadeOut.addListener(HideOnEndListener(view))
        fadeOut.start()
    }

    /**
     * All three stops use the same switch-off colour, so the shader paints the text one solid
     * colour through the same setup as the other gradients.
     */
    private fun applyOffGradient(tv: TextView) {
        val colors = intArrayOf(
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageSwitchOff),
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageSwitchOff),
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageSwitchOff),
        )
        val positions = floatArrayOf(0f, 0.2f, 1f)
        // The width is estimated as text size times character count. Example: 42px text with 10
        // characters gives a 420px gradient. CLAMP repeats the end colour past that width.
        val textWidth = tv.paint.textSize * tv.text.length
        val gradient = LinearGradient(
            0f, 0f,
            textWidth, 0f,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        // The shader is set on the TextView's own Paint, so it stays until another gradient
        // replaces it. invalidate redraws the text with it.
        tv.paint.shader = gradient
        tv.invalidate()
    }

    /**
     * A non-empty productPriceExplain replaces the whole price line. buildPeriodText then returns
     * an empty string, so no period suffix follows.
     */
    private fun buildPriceText(data: ProductListData.ListData): String {

        val conflictingText = data.promoteProductPrice?.productPriceExplain
        if (conflictingText != null) {
            if (conflictingText.isNotEmpty()) {
                return conflictingText
            }
        }
        val subtitle = data.getSubtitle()
        val price = data.formatPriceCent(2, false)

        // Spanish gets a space before the price. Example with subtitle S and price P: es gives "S
        // P", tr gives "PS" and other languages give "SP".
        val language = AppConfig.LanguageConfig.language
        val finalPrice = if (language == "es") " $price" else price

        // For a duration of 1, only the language decides the order: price first for tr, subtitle
        // first otherwise.
        if (data.subPeriodDuration == 1) {
            return if (language == "tr") finalPrice + subtitle else subtitle + finalPrice
        }

        if (language == "tr") {
            return finalPrice + subtitle
        }

        val deviceTier = app.device.DeviceTier.getLanguageType()

        if (data.subPeriod == 1) {
            if (
                deviceTier == 3 ||
                deviceTier == 6 ||
                deviceTier == 7 ||
                deviceTier == 8 ||
                deviceTier == 9) {
                return subtitle + finalPrice
            } else {
                return subtitle + finalPrice
            }
        }

        if (
            deviceTier == 3 ||
            deviceTier == 6 ||
            deviceTier == 7 ||
            deviceTier == 8 ||
            deviceTier == 9) {
            return subtitle + finalPrice
        } else {
            return subtitle + finalPrice
        }
    }

    /**
     * Builds the suffix shown after the price. It starts with a slash unless the promotional
     * explanation replaced the price, in which case it is empty.
     */
    private fun buildPeriodText(data: ProductListData.ListData): String {
        val conflictingText = data.promoteProductPrice?.productPriceExplain
        if (conflictingText != null) {
            if (conflictingText.isNotEmpty()) {
                return ""
            }
        }
        val language = AppConfig.LanguageConfig.language
        // A duration of 1 uses VipSubTextFormatter.getProductPeriodText for the whole suffix in
        // every language.
        if (data.subPeriodDuration == 1) {
            if (language == "tr") {
                return "/${VipSubTextFormatter.getProductPeriodText(data)}"
            } else {
                return "/${VipSubTextFormatter.getProductPeriodText(data)}"
            }
        } else {
            if (language == "tr") {
                // Turkish joins the duration and the count text with no separator. Example:
                // duration 3 gives a slash, then 3, then the count text.
                return "/${data.subPeriodDuration}${VipSubTextFormatter.getPeriodCountText(data.subPeriod)}"
            } else {
                val deviceTier = app.device.DeviceTier.getLanguageType()
                // On tiers 3, 6, 7, 8 and 9 a space separates the number from the count text. On
                // other tiers with subPeriod == 1, the talnenix_vip__dialog_vip_sub_period_ge string
                // sits between them.
                if (data.subPeriod == 1) {
                    if (
                        deviceTier == 3 ||
                        deviceTier == 6 ||
                        deviceTier == 7 ||
                        deviceTier == 8 ||
                        deviceTier == 9) {
                        return "/${data.subPeriodDuration} ${VipSubTextFormatter.getPeriodCountText(data.subPeriod)}"
                    } else {
                        return "/${data.subPeriodDuration}${ResourceHelper.resolveString(R.string.talnenix_vip__dialog_vip_sub_period_ge)}${VipSubTextFormatter.getPeriodCountText(data.subPeriod)}"
                    }
                } else {
                    if (
                        deviceTier == 3 ||
                        deviceTier == 6 ||
                        deviceTier == 7 ||
                        deviceTier == 8 ||
                        deviceTier == 9) {
                        return "/${data.subPeriodDuration} ${VipSubTextFormatter.getPeriodCountText(data.subPeriod)}"
                    } else {
                        // Example: duration 6 with subPeriod other than 1, on a tier outside the
                        // listed five, gives "/6" followed directly by the count text.
                        return "/${data.subPeriodDuration}${VipSubTextFormatter.getPeriodCountText(data.subPeriod)}"
                    }
                }
            }
        }
    }

    /**
     * 为TextView应用开启状态的渐变色效果（横向渐变，从颜色 1 -> 颜色 2 -> 颜色 3）
     */
    private fun applyOnGradient(tv: TextView) {
        // Three theme colours spread across the estimated text width at stops 0, 0.2 and 1. The
        // first fifth blends start into center, and the rest blends center into end.
        val colors = intArrayOf(
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageSwitchOn_start_color), // 颜色1 - 开始
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageSwitchOn_center_color), // 颜色2 - 中间
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageSwitchOn_end_color), // 颜色3 - 结束
        )
        val positions = floatArrayOf(0f, 0.2f, 1f)
        val textWidth = tv.paint.textSize * tv.text.length
        val gradient = LinearGradient(
            0f, 0f,
            textWidth, 0f,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        tv.paint.shader = gradient
        tv.invalidate()
    }

    /**
     * 为TextView应用高亮渐变色效果（横向渐变，从颜色 1 -> 颜色 2 -> 颜色 3）
     */
    private fun applyHighlightGradient(tv: TextView) {
        // Same stops and width rule as applyOnGradient, but with the highlight colours. The
        // combination's top description uses it.
        val colors = intArrayOf(
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageHighlightGradient_start_color), // 颜色1 - 开始
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageHighlightGradient_center_color), // 颜色2 - 中间
            ResourceHelper.resolveColor(tv.context, R.attr.talnenix_color_contentPricePackageHighlightGradient_end_color), // 颜色3 - 结束
        )
        val positions = floatArrayOf(0f, 0.2f, 1f)
        val textWidth = tv.paint.textSize * tv.text.length
        val gradient = LinearGradient(
            0f, 0f,
            textWidth, 0f,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        tv.paint.shader = gradient
        tv.invalidate()
    }

    /**
     * 隐藏动画结束后隐藏视图
     */
    private class HideOnEndListener(private val view: View?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Runs when the fade-out ends and sets the view GONE, so it no longer takes layout space.
         */
        override fun onAnimationEnd(animation: Animator) {
            view?.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * Fills the view fields from the inflated layout. bindData and the companion helpers read
     * these fields, so this must run before a card is bound.
     */
    override fun handleViewEvent(rootView: View, viewType: Int) {
        promotionBannerLayout = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_promotion_banner_layout)
        promotionText = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_promotion_banner)
        checkIcon = rootView.findViewById<FontIconView>(R.id.talnenix_md_scart_item_checkbox)
        totalPrice = rootView.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price)
        secondaryTotalPrice = rootView.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price2)
        bottomDesc = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_b_dec)
        topDesc = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_top_dec)
        unitPrice = rootView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_unit_price)
        unitText = rootView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_unit)
        topDescLayout = rootView.findViewById<LinearLayoutCompat>(R.id.talnenix_vip__ll_vip_sub_product_top_dec_lll)
        backgroundLayout = rootView.findViewById<GradientStrokeLayout>(R.id.talnenix_vip__gsl_vip_sub_product_background)
        switchView = rootView.findViewById<SwitchCompat>(R.id.talnenix_vip__sw_vip_sub_product_b_switch)
        switchBackgroundLayout = rootView.findViewById(R.id.talnenix_vip__sw_vip_sub_product_b_switch_ll)
        topLayout = rootView.findViewById(R.id.talnenix_vip__ll_vip_sub_product_top_ll)
        val unitPriceLayout = rootView.findViewById<LinearLayoutCompat?>(R.id.talnenix_vip__ll_vip_sub_product_top_dec_ll)
        switchLayout = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_b_layout)
    }
    /**
     * 纵向平移动画，结束后视图复位
     * @param view 要执行动画的视图
     * @param isHiding 是否为隐藏动画
     * @param targetView 目标视图（用于动画结束后显示）
     */
    private fun animateTranslate(
        view: View?,
        isHiding: Boolean,
        targetView: View?,
    ) {
        // With no view there is nothing to animate and no listener is added.
        if (view == null) return

        // Example with translationY 0 and 1dp = 3px: hiding slides from 0 to -24px. Showing first
        // computes 15px, then replaces it below with a slide from -15px back to 0.
        val distance = if (isHiding) {
            // 从原位置向上移动8dp（隐藏效果）
            view.translationY - DensityUtils.dp(8)
        } else {
            // 从原位置向下移动5dp（显示效果）
            view.translationY + DensityUtils.dp(5)
        }

        var translate = ObjectAnimator.ofFloat(view, "translationY", view.translationY, distance)

        if (!isHiding) {
            // 显示动画：起止位置各上移5dp
            val bounceDistance = distance - DensityUtils.dp(5)

            translate = ObjectAnimator.ofFloat(
                view,
                "translationY",
                view.translationY - DensityUtils.dp(5),
                bounceDistance
            )
        }

        // Both directions run for 300 ms, the same as the fades.
        translate.duration = 300
        translate.start()

        // The listener handles the end of the slide, putting the view back at translationY 0 and,
        // for a show, making targetView visible.
        translate.addListener(TranslateListener(view, isHiding, targetView))
    }

    /**
     * 平移动画监听器
     */
    private class TranslateListener(private val view: View, private val isHiding: Boolean, private val targetView: View?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Snaps the view to 0 rather than to the translation it started from, so a slid-up layout
         * returns to its laid-out place.
         */
        override fun onAnimationEnd(animation: Animator) {
            // 回到原位置
            view.translationY = 0f

            if (!isHiding) {
                // 显示目标视图
                targetView?.visibility = View.VISIBLE
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

}
