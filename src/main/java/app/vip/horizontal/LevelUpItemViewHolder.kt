/*
 * Binds one upgrade level to a recycler row: handleViewEvent caches the row's views, then bindData
 * fills name, price, description and the selected mark, and a tap on the row dispatches event 1
 * with the row's position.
 */
package app.vip.horizontal

import android.view.View
import android.widget.TextView
import app.billing.model.ProductListData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData
import com.renvozo.library.mtsubxml.widget.FontIconView

/** One level of the level-up sheet: its name, price and description; a tap selects it (event 1). */
class LevelUpItemViewHolder : BaseViewHolderHandler<ProductListData.UpLevel>() {

    /**
     * Null until handleViewEvent runs; the safe calls in bindData then skip the view instead of
     * failing.
     */
    private var nameText: TextView? = null
    private var priceText: TextView? = null
    private var descText: TextView? = null
    private var checkbox: FontIconView? = null
    private var root: View? = null

    override fun getLayoutId(): Int = R.layout.talnenix_vip__item_level_up

    override fun bindData(viewHolder: InternalViewHolder, currentDataOrigin: RecyclerViewData<ProductListData.UpLevel>, position: Int) {
        val level = currentDataOrigin.data
        nameText?.text = level.levelName
        // price is in hundredths: 1990 shows as 19.9 and 2000 as 20, since trailing zeros are
        // stripped and plain notation avoids 2E+1.
        priceText?.text = level.moneySymbol + java.math.BigDecimal(level.price).divide(java.math.BigDecimal(100)).stripTrailingZeros().toPlainString()
        descText?.text = level.levelDesc
        // Only a preferred value of exactly 1 marks the level as selected.
        checkbox?.isSelected = level.preferred == 1
        // The listener keeps the position from this bind, so a later bind replaces it.
        root?.setOnClickListener { view -> dispatchEvent(1, position, view) }
    }

    override fun handleViewEvent(rootView: View, viewType: Int) {
        root = rootView
        nameText = rootView.findViewById(R.id.talnenix_vip__tv_level_up_name)
        priceText = rootView.findViewById(R.id.talnenix_vip__tv_level_up_price)
        descText = rootView.findViewById(R.id.talnenix_vip__tv_level_up_desc)
        checkbox = rootView.findViewById(R.id.talnenix_md_scart_item_checkbox)
    }
}
