/*
 * Binds a recharge product to a selectable row with a promotion banner, name, price, per-unit
 * price and a check mark. Tapping a row goes through the companion onItemClick, which dispatches
 * event 1 and records the position in selectedPosition, a value shared by every instance of this
 * class. bindData marks rows whose preferred flag is 1 as selected and dispatches the same event
 * for them.
 */
package app.vip.horizontal

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout
import app.billing.model.ProductListData
import app.vip.util.formatPriceCent
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData

class IabRechargeItemHolder : BaseViewHolderHandler<ProductListData.ListData>() {

    companion object {
        var selectedPosition = -1

        /**
         * Passes the view only when the tapped position differs from the last selection, so a
         * repeat tap on the same row dispatches with a null view. Only this holder's views are
         * marked; other rows change when rebound.
         */
        fun onItemClick(position: Int, recyclerViewHolder: IabRechargeItemHolder, view: View) {
            if (selectedPosition != position) {
                recyclerViewHolder.dispatchEvent(1, position, view)
            } else {
                recyclerViewHolder.dispatchEvent(1, position, null)
            }
            recyclerViewHolder.itemLayout?.setSelected(true)
            recyclerViewHolder.checkbox?.setText(R.string.talnenix_checkMarkBold)
            recyclerViewHolder.checkbox?.setSelected(true)
            selectedPosition = position
        }
    }

    var bannerLayout: TalneNixGradientBackgroundLayout? = null
    var promotionText: TextView? = null
    var productName: TextView? = null
    var priceText: TextView? = null
    var unitText: TextView? = null
    var quantityPrice: TextView? = null
    var itemLayout: LinearLayoutCompat? = null
    var checkbox: FontIconView? = null

    override fun getLayoutId(): Int = R.layout.talnenix_my_recharge_item_iab

    override fun bindData(viewHolder: InternalViewHolder, info: RecyclerViewData<ProductListData.ListData>, position: Int) {
        // An empty banner uses INVISIBLE, not GONE, so the banner's space is kept.
        if (info.data.promotionBanner.isEmpty()) {
            bannerLayout?.visibility = View.INVISIBLE
        } else {
            bannerLayout?.visibility = View.VISIBLE
            promotionText?.text = info.data.promotionBanner
        }
        productName?.text = info.data.meidouRights.name;
        priceText?.text = info.data.productPrice?.moneySymbol + info.data.formatPriceCent(2)
        // Example: if the symbol is "$", formatPriceCent(2) gives "4.99" and coinSingularValue is
        // "coin", this shows "$4.99/coin".
        quantityPrice?.text = info.data.productPrice?.moneySymbol + info.data.formatPriceCent(2) + "/" + info.data.coinSingularValue
        unitText?.text = info.data.coinPlularValue
        // The lambda captures this bind's position, so the listener is replaced on every bind.
        itemLayout?.setOnClickListener { view -> onItemClick(position, this, view) }
        // The selected look after a bind depends only on preferred, not on selectedPosition, and
        // every bind of a preferred row dispatches event 1 again.
        if (info.data.preferred == 1) {
            itemLayout?.setSelected(true)
            dispatchEvent(1, position, itemLayout)
            selectedPosition = position
            checkbox?.setText(R.string.talnenix_checkMarkBold)
            checkbox?.setSelected(true)
        } else {
            itemLayout?.setSelected(false)
            checkbox?.text = null
            checkbox?.setSelected(false)
        }
    }

    override fun handleViewEvent(rootView: View, position: Int) {
        bannerLayout = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_promotion_banner_layout)
        promotionText = rootView.findViewById(R.id.talnenix_vip__v_vip_sub_product_promotion_banner)
        productName = rootView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_name)
        checkbox = rootView.findViewById(R.id.talnenix_md_scart_item_checkbox)
        unitText = rootView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_unit)
        priceText = rootView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_total_price1)
        quantityPrice = rootView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_total_price2)
        itemLayout = rootView.findViewById(R.id.talnenix_item_layout);
    }
}
