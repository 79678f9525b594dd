/*
 * Renders font icons in a typeface whose asset path comes from the current theme. Each constructor
 * calls applyTypeface after super; it resolves the theme attribute and loads the font through a
 * cache keyed by path. On Android 13 and later it also clears the top padding while ConfigStore is
 * not initialized.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.config.ConfigStore

/**
 * 用于 <...></...> 字体图标的渲染
 */
class FontIconView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )  {
        applyTypeface(context)
    }

    private object TypefaceCache {
        /**
         * Shared by all instances for the life of the process, so each asset path is read from
         * assets once and later views reuse the same Typeface.
         */
        private val cache = HashMap<String, Typeface>()

        fun loadTypeface(context: Context, path: String): Typeface {
            return cache.getOrPut(path) {
                Typeface.createFromAsset(context.assets, path)
            }
        }
    }

    private fun applyTypeface(context: Context) {
        //去主题设置获取字体
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.talnenix_font_icon_path, typedValue, true)
        val fontFamily = typedValue.string
        // Null when the theme lacks the attribute; the view then keeps its default typeface.
        fontFamily?.let {
            typeface = TypefaceCache.loadTypeface(context, it.toString())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ConfigStore.isInitialized().not()) {
            setPadding(
                paddingLeft,
                0,
                paddingRight,
                paddingBottom
            )
        }
    }
}
