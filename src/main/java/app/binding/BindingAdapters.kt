/*
 * Data binding adapters for views. They load a URL into an ImageView as a center-cropped bitmap
 * through Glide, switch a view between GONE and VISIBLE, and turn numeric pay status codes into
 * label strings. @JvmStatic lets the generated binding code call them as static methods.
 */
package app.binding

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.renvozo.dalvovia.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget

/**
 * 业务使用个别 bindingAdapter，定义在此类中
 *
 */
object BindingAdapters {

    /**
     * @param url 来源url路径
     * @param isRefresh 为 false 时不加载
     */
    @JvmStatic
    @BindingAdapter("imageFromUrl", "isRefresh")
    fun loadImageFromUrl(view: ImageView, url: String?, isRefresh: Boolean) {
        // Returns before Glide is called when url is null or empty or when isRefresh is false. The
        // view then keeps whatever it already shows, and no placeholder is applied.
        if (url.isNullOrEmpty()
            || !isRefresh
        ) return

        Glide.with(view.context).asBitmap()
            .load(url)
            .placeholder(R.drawable.ic_placeholder)
            .centerCrop()
            .error(R.drawable.ic_placeholder)
            .into(object : ImageViewTarget<Bitmap>(view) {
                // The bitmap is written straight to the view with setImageBitmap, so the
                // centerCrop result is what appears.
                override fun setResource(resource: Bitmap?) {
                    view.setImageBitmap(resource)
                }
            })
    }

    @JvmStatic
    @BindingAdapter("isGone")
    fun setGone(view: View, isGone: Boolean) {
        view.visibility = if (isGone) View.GONE else View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter("payStatus", "pipPay")
    fun setPayStatus(view: TextView, payStatus: Int, isPipPay: Int) {

        // For status 1 the label depends on pipPay: 2 gives the member pay title and any other
        // value gives the submit pay text. Statuses 2, 3 and 4 map to paid, refund failed and
        // refunded. Any other status, such as 0, leaves the previous text in place.
        when (payStatus) {
            1 -> {
                view.text = if (isPipPay == 2) {
                    view.resources.getString(R.string.member_pay_title)
                } else {
                    view.resources.getString(R.string.font_submit_pay)
                }
            }
            2 -> {
                view.text = view.resources.getString(R.string.font_has_been_paid)
            }
            3 -> {
                view.text = view.resources.getString(R.string.font_refund_failed)
            }
            4 -> {
                view.text = view.resources.getString(R.string.font_has_been_refunded)
            }
        }
    }
}
