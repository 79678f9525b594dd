/*
 * Binds a CartItemData to a shopping cart row and lets the user toggle its selection.
 * handleViewEvent fills the view fields that bindData writes to, attaches the click listener and
 * caches the thumbnail corner radius. bindData keeps the data and position so that onClick can
 * flip isChecked, redraw the checkbox in place and dispatch event 1. The radius lives in the
 * companion, so every instance shares one value.
 */
package app.vip.horizontal

import android.content.Context
import android.content.res.TypedArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.RoundedImageView
import app.talnenix.ui.util.PriceUtil
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData
import log.core.Logger2

class CartItemHolder : BaseViewHolderHandler<CartItemData>(), View.OnClickListener {

    companion object {

        /**
         * Shared by all holders; -1 means not yet read, and any value of 0 or less makes bindData
         * fall back to 8 pixels.
         */
        var cachedRadius = -1
    }

    var checkbox: FontIconView? = null
    var thumbnail: RoundedImageView? = null
    var nameText: TextView? = null
    var priceText: TextView? = null
    var logoImage: ImageView? = null
    var typeContainer: LinearLayoutCompat? = null
    var ownedLabel: TextView? = null
    var invalidLabel: TextView? = null
    var checkboxContainer: FrameLayout? = null

    /**
     * Last bound data and adapter position, read by onClick; a null item makes clicks do nothing.
     */
    var item: CartItemData? = null
    var position = -1

    override fun getLayoutId(): Int = R.layout.talnenix_md_shopping_cart_item

    override fun bindData(viewHolder: InternalViewHolder, info: RecyclerViewData<CartItemData>, position: Int) {
        val ctx = viewHolder.itemView.context
        this.item = info.data
        this.position = position
        thumbnail?.let {
            // Example: a cached 12 gives 12-pixel corners, while -1 or 0 gives 8.
            val radius = if (cachedRadius > 0) cachedRadius else 8
            Glide.with(ctx)
                    .load(info.data.item.material.thumbnail.url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
                    .placeholder(R.drawable.talnenix_comm_image_holder_r_thumbnail)
                    .into(it)
        }
        nameText?.text = info.data.item.material.name

        // currencyType 1 shows primaryPrice with one logo and 2 shows secondaryPrice with another;
        // any other value leaves the price text and logo as they were.
        if (info.data.item.product.currencyType == 1) {
            priceText?.text = PriceUtil.formatToString(info.data.item.product.primaryPrice.amount)
            logoImage?.let {
                Glide.with(ctx).load(R.mipmap.talnenix_meidou).into(it)
            }
        } else if (info.data.item.product.currencyType == 2) {
            priceText?.text = PriceUtil.formatToString(info.data.item.product.secondaryPrice.amount)
            logoImage?.let {
                Glide.with(ctx).load(R.mipmap.talnenix_meiye).into(it)
            }
        }
        if (info.data.isExpanded) {
            checkboxContainer?.visibility = View.VISIBLE
        } else {
            checkboxContainer?.visibility = View.GONE
        }

        // Only rights type 1 keeps the checkbox enabled, and onClick returns early for a disabled
        // checkbox, so rows of other types cannot be toggled.
        when (info.data.item.rightsType) {
            1 -> {
                // 可履约
                typeContainer?.visibility = View.GONE

                checkbox?.isEnabled = true
                if (info.data.isChecked) {
                    checkbox?.isSelected = true
                    checkbox?.setText(R.string.talnenix_checkMarkBold)
                } else {
                    checkbox?.isSelected = false
                    checkbox?.text = null
                }
            }
            2 -> {
                // 用户已拥有
                checkbox?.isEnabled = false
                // Type 2 and every other non-1 type show the label container with exactly one of
                // the owned or invalid labels, and clear any check mark.
                typeContainer?.visibility = View.VISIBLE
                ownedLabel?.visibility = View.VISIBLE
                invalidLabel?.visibility = View.GONE

                checkbox?.isSelected = false
                checkbox?.text = null
            }
            else -> {
                // 无权益
                checkbox?.isEnabled = false
                typeContainer?.visibility = View.VISIBLE
                ownedLabel?.visibility = View.GONE
                invalidLabel?.visibility = View.VISIBLE

                checkbox?.isSelected = false
                checkbox?.text = null
            }
        }
    }

    override fun handleViewEvent(rootView: View, defStyleAttr: Int) {
        checkbox = rootView.findViewById(R.id.talnenix_md_scart_item_checkbox)
        thumbnail = rootView.findViewById(R.id.talnenix_md_scart_item_product_thumb)
        nameText = rootView.findViewById(R.id.talnenix_md_scart_item_product_name)
        priceText = rootView.findViewById(R.id.talnenix_md_scart_item_price)
        logoImage = rootView.findViewById(R.id.talnenix_md_scart_item_logo)
        typeContainer = rootView.findViewById(R.id.talnenix_md_scart_item_type_container)
        ownedLabel = rootView.findViewById(R.id.talnenix_md_scart_item_type_owned)
        invalidLabel = rootView.findViewById(R.id.talnenix_md_scart_item_type_invalid)
        checkboxContainer = rootView.findViewById(R.id.talnenix_md_scart_item_checkbox_container)
        // The listener goes on the container, not the checkbox, so onClick matches on the
        // container id.
        rootView.findViewById<View>(R.id.talnenix_md_scart_item_checkbox_container)
                ?.setOnClickListener(this)

        // Passes the second argument to obtainStyledAttributes as the style resource for the
        // radius lookup.
        readRadiusAttr(rootView.context, defStyleAttr)
    }

    fun readRadiusAttr(context: Context, defStyleAttr: Int) {
        // 缩略图圆角半径只在首次读取并缓存
        if (cachedRadius < 0) {
            var ta: TypedArray? = null
            try {
                ta = context.obtainStyledAttributes(defStyleAttr,
                        intArrayOf(R.attr.talnenix_radius_radiusThumbnail_radis))
                cachedRadius = ta.getDimensionPixelSize(0, -1)
            } catch (e: Throwable) {
                Logger2.warnWithThrowable("MDSCart", e, "")
            } finally {
                ta?.recycle()
            }
        }

    }

    override fun onClick(v: View?) {
        v ?: return
        val item = this.item ?: return
        if (checkbox?.isEnabled != true) {
            return
        }

        when (v.id) {
            R.id.talnenix_md_scart_item_checkbox_container -> {
                // The setter ignores the write unless rights_type is 1, so the flip takes effect
                // only for checkable items.
                item.isChecked = !item.isChecked

                if (item.isChecked) {
                    checkbox?.isSelected = true
                    checkbox?.setText(R.string.talnenix_checkMarkBold)
                } else {
                    checkbox?.isSelected = false
                    checkbox?.text = null
                }

                // Event 1 carries the position from the last bind and no view; the receiver reads
                // the new state from the data.
                dispatchEvent(1, position, null)
            }
        }
    }
}
