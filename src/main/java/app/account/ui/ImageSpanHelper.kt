package app.account.ui

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan

/**
 * 图文混排工具
 *
 * 将文本与一个小图标以 ImageSpan 方式组合为 SpannableString
 */
object ImageSpanHelper {

    /**
     * 构建带图标的混排文本
     *
     * @param text 原始文本内容
     * @param drawable 要插入的图标 Drawable
     * @return 包含图标的 SpannableString
     */
    @JvmStatic
    fun buildTextWithIcon(text: String?, drawable: Drawable): SpannableString {
        if (text.isNullOrEmpty()) return SpannableString("")
        // Two spaces are appended and the icon replaces the second. For "abc" the text is "abc  "
        // with the span on index 4, leaving one space as a gap.
        val spannableString = SpannableString("$text  ")
        val span = ImageSpan(drawable)
        spannableString.setSpan(span, text.length + 1, text.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }
}
