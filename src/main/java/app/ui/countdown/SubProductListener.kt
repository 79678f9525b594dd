package app.ui.countdown

import app.billing.model.ProductListData.ListData

/** What the product list tells its window: clicks, the selection and the end of a countdown. */
interface SubProductListener {
    fun onSubProductClicked(product: ListData, position: Int)

    fun onSubProductDetailClicked(product: ListData, position: Int)

    fun onSubProductSelected(product: ListData, position: Int, isSelected: Boolean = true)

    /** A product's promotion countdown ran out. */
    fun onReset() {}
}
