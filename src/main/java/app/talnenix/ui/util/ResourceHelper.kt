package app.talnenix.ui.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.subscription.bridge.config.AppConfig

/**
 * The subscription screens' strings (from the SDK's application context) and theme colours (an
 * attribute of the context's theme, e.g. R.attr.talnenix_color_backgroundPrimary).
 */
object ResourceHelper {

    @JvmStatic
    val instance: ResourceHelper
        get() = this

    @JvmStatic
    val sResource: ResourceHelper
        get() = this

    @JvmStatic
    fun getString(@StringRes resId: Int): String = AppConfig.getApplicationContext()?.getString(resId).orEmpty()

    @JvmStatic
    fun resolveString(@StringRes resId: Int): String = getString(resId)

    @JvmStatic
    fun getColor(context: Context, @AttrRes attrResId: Int): Int = getColorFromAttr(context, attrResId)

    @JvmStatic
    fun getThemeColor(context: Context, @AttrRes attrResId: Int): Int = getColorFromAttr(context, attrResId)

    @JvmStatic
    fun resolveColor(context: Context, @AttrRes attrResId: Int): Int = getColorFromAttr(context, attrResId)

    @JvmStatic
    fun getColorAttr(context: Context, @AttrRes attrResId: Int): Int = getColorFromAttr(context, attrResId)

    @JvmStatic
    fun getAttrColor(context: Context, @AttrRes attrResId: Int): Int = getColorFromAttr(context, attrResId)

    /** The colour that the theme gives the attribute: a colour resource or a literal colour. */
    @JvmStatic
    fun getColorFromAttr(context: Context, @AttrRes attrResId: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attrResId, value, true)
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
