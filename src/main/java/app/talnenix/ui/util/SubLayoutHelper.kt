/*
 * Stateless helpers for the subscription screens. They read theme attributes for a corner radius
 * and a mask colour, measure text widths in pixels and colour the first match of a word inside a
 * text. They also size the product RecyclerView from its item count and from which items carry
 * extra text lines. A final check tells whether a status code counts as valid.
 */
package app.talnenix.ui.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.billing.model.ProductListData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.ui.VipSubItemHorizontalDecoration

/**
 * 小助理
 */
object SubLayoutHelper {
    /**
     * 获取弹窗圆角弧度信息
     */
    fun getCornerRadius(view: View): Int {
        // Reads one theme attribute through a fresh TypedValue's resourceId.
        val array: TypedArray = view.context.obtainStyledAttributes(
            TypedValue().resourceId, intArrayOf(R.attr.talnenix_radius_radiusModalMain_radis_tl)
        )
        // The value is a pixel size, or -1 when the attribute has no value; the array is recycled
        // before returning.
        val resourceId: Int = array.getDimensionPixelSize(0, -1)
        array.recycle()
        return resourceId
    }

    /**
     * 蒙层
     */
    fun createMaskDrawable(view: View): Drawable {
        val color: Int =
            ResourceHelper.getColorFromAttr(view.context, attrResId = R.attr.talnenix_color_backgroundMaskOverlay)
        return ColorDrawable(color)
    }

    /**
     * 测量字体长度
     */
    fun measureTextWidth(text: String): Float {
        // Null or empty text returns 0 without creating a Paint.
        if (TextUtils.isEmpty(text)) return 0F
        val paint: Paint = Paint()
        // Uses a fixed 12dp size converted to pixels; measureTextWidthWithSize takes a size
        // already in pixels.
        paint.textSize = DensityUtils.dpToPx(12F)
        return paint.measureText(text)
    }

    /**
     * 测量字体长度
     */
    fun measureTextWidthWithSize(text: String, size: Float): Float {
        if (TextUtils.isEmpty(text)) return 0F
        val paint: Paint = Paint()
        paint.textSize = size
        return paint.measureText(text)
    }

    /**
     *高亮文本中指定文字颜色
     */
    fun highlightLinkText(
        text: String,
        linkWord: String,
        attrResId: Int,
        context: Context
    ): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder(text)
        // Only the first occurrence is coloured. Example: "Agree to Terms" with "Terms" colours
        // indexes 9 to 14, and a missing word returns the text unstyled.
        val index: Int = text.indexOf(linkWord)
        if (index < 0) return stringBuilder
        val endIndex: Int = index + linkWord.length
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right at the end of the span also takes the
        // colour.
        stringBuilder.setSpan(
            ForegroundColorSpan(ResourceHelper.getColorFromAttr(context, attrResId)),
            index,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return stringBuilder
    }

    /**
     * 调整列表高度
     */
    fun adjustListHeight(list: RecyclerView?, commodity: ProductListData?) {
        // A null list is left untouched.
        if (null == list) return
        // Each call adds one more decoration to the list.
        list.addItemDecoration(
            VipSubItemHorizontalDecoration(
                edgeSpacing = DensityUtils.dpToPx(10F),
                itemSpacing = DensityUtils.dpToPx(2F),
                trimLastItem = false
            )
        )
        val layoutParams: ViewGroup.LayoutParams = list.layoutParams
        // The cast throws ClassCastException when the list's parent is not a ConstraintLayout.
        val layoutParamsConst: ConstraintLayout.LayoutParams =
            layoutParams as ConstraintLayout.LayoutParams
        layoutParamsConst.width = ViewGroup.LayoutParams.MATCH_PARENT
        // A null commodity leaves the height as it was, though the width is still set to match
        // parent.
        if (null != commodity) {
            if (commodity.data.isEmpty()) {
                layoutParamsConst.height = 0
            } else if (commodity.data.size > 3) {
                // More than three items uses a fixed 239dp base plus 20dp for each of the first
                // three items that show price text, a countdown or a mating description. Example:
                // five items, two of the first three with extras, gives 279dp.
                var targetHeight: Int = DensityUtils.dpToPxInt(239)
                for (i in 0..2) {
                    val listData: ProductListData.ListData = commodity.data[i]
                    if (listData.priceShowText.isNotEmpty() || listData.countdownFlag == 1 || listData.matingDesc.isNotEmpty()) {
                        targetHeight += DensityUtils.dpToPxInt(20)
                    }
                }
                layoutParamsConst.height = targetHeight
            } else {
                // Three or fewer items: 14dp plus 64dp per item, and 20dp more per item with extra
                // text. Example: two items, one with countdownFlag 1, gives 162dp.
                var targetHeight: Int = DensityUtils.dpToPxInt(14)
                for (listData in commodity.data) {
                    targetHeight += DensityUtils.dpToPxInt(54) + DensityUtils.dpToPxInt(10)
                    if (listData.priceShowText.isEmpty() && listData.countdownFlag != 1 && listData.matingDesc.isEmpty())
                        continue
                    targetHeight += DensityUtils.dpToPxInt(20)
                }
                layoutParamsConst.height = targetHeight
            }
        }
    }

    /**
     * 状态是够可用
     */
    fun isValidStatus(status: Int): Boolean {
        // Only statuses 1 and 2 count as valid; every other value, including 0, is rejected.
        return status == 1 ||
                status == 2
    }
}
