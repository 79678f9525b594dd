/*
 * Binds a recharge package to a card whose selection is shown by a gradient stroke and the price
 * color. Taps go through the companion onItemClick, which dispatches event 1, restyles the tapped
 * card and stores its position in selectedPosition, shared by every instance of this class.
 * bindData styles a card as selected only when preferred is 1, dispatching the same event for it,
 * and otherwise applies the unselected stroke and color.
 */
package app.vip.horizontal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout
import app.billing.model.ProductListData
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import app.vip.util.formatPriceCent
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData

class RechargeItemHolder : BaseViewHolderHandler<ProductListData.ListData>() {

    companion object {
        var selectedPosition = -1

        /**
         * A new position dispatches with the view and a repeated one with null; either way this
         * card takes the selected stroke, dip2px(1.5f) at model 0, and the selected price color,
         * while other cards keep their look until rebound.
         */
        fun onItemClick(position: Int, recyclerViewHolder: RechargeItemHolder, view: View) {
            if (selectedPosition != position) {
                recyclerViewHolder.dispatchEvent(1, position, view)
            } else {
                recyclerViewHolder.dispatchEvent(1, position, null)
            }
            recyclerViewHolder.strokeLayout?.setSelected(true)
            recyclerViewHolder.strokeLayout?.setStrokeWidth(DensityUtils.dip2px(1.5f).toFloat())
            recyclerViewHolder.strokeLayout?.setStrokeModel(0)
            recyclerViewHolder.totalPrice?.let { text ->
                text.setTextColor(ResourceHelper.getColorAttr(text.context, R.attr.talnenix_color_contentMeidouPricePackageSelected))
            }
            selectedPosition = position
        }
    }

    var bannerLayout: TalneNixGradientBackgroundLayout? = null
    var promotionBanner: TextView? = null
    var productName: TextView? = null
    var meidouIcon: ImageView? = null
    var totalPrice: TextView? = null
    var strokeLayout: GradientStrokeLayout? = null

    override fun getLayoutId(): Int = R.layout.talnenix_md_recharge_item

    override fun bindData(viewHolder: InternalViewHolder, info: RecyclerViewData<ProductListData.ListData>, position: Int) {
        // INVISIBLE rather than GONE keeps the banner's space when there is no promotion.
        if (info.data.promotionBanner.isEmpty()) {
            bannerLayout?.visibility = View.INVISIBLE
        } else {
            bannerLayout?.visibility = View.VISIBLE
            promotionBanner?.text = info.data.promotionBanner
        }
        productName?.text = info.data.meidouRights.name;
        // The icon comes from the inherited adapterName and is loaded only when that is non-empty,
        // so an empty name leaves whatever image the view had.
        meidouIcon?.let {
                if (adapterName.isNotEmpty()) {
                    Glide.with(it).load(adapterName).into(it)
                }
        }
        totalPrice?.text = info.data.productPrice?.moneySymbol + info.data.formatPriceCent(2)
        // Replaced on each bind so the click uses the current position.
        strokeLayout?.setOnClickListener { view -> onItemClick(position, this, view) }
        // Selected and unselected styles differ in stroke width (dip2px of 1.5 against 1), stroke
        // model (0 against 1) and price color attribute; every bind of a preferred card dispatches
        // event 1 again.
        if (info.data.preferred == 1) {
            strokeLayout?.setSelected(true)
            strokeLayout?.setStrokeWidth(DensityUtils.dip2px(1.5f).toFloat())
            strokeLayout?.setStrokeModel(0)
            dispatchEvent(1, position, strokeLayout)
            selectedPosition = position
            totalPrice?.let { text ->
                text.setTextColor(ResourceHelper.getColorAttr(text.context, R.attr.talnenix_color_contentMeidouPricePackageSelected))
            }
        } else {
            strokeLayout?.setSelected(false)
            strokeLayout?.setStrokeWidth(DensityUtils.dip2px(1f).toFloat())
            strokeLayout?.setStrokeModel(1)
            totalPrice?.let { text ->
                text.setTextColor(ResourceHelper.getColorAttr(text.context, R.attr.talnenix_color_contentPricePackageSecondary))
            }
        }
    }

    override fun handleViewEvent(rootView: View, position: Int) {
        bannerLayout = rootView.findViewById<TalneNixGradientBackgroundLayout>(R.id.talnenix_vip__v_vip_sub_product_promotion_banner_layout)
        promotionBanner = rootView.findViewById<TextView>(R.id.talnenix_vip__v_vip_sub_product_promotion_banner)
        productName = rootView.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_name)
        meidouIcon = rootView.findViewById<ImageView>(R.id.talnenix_meidou_icon)
        totalPrice = rootView.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price)
        val constraintLayout = rootView.findViewById<ConstraintLayout>(R.id.talnenix_item_layout)
        // The stroke layout is both the click target and the selection indicator.
        strokeLayout = rootView.findViewById(R.id.talnenix_vip__gsl_vip_sub_product_background)
    }
}
