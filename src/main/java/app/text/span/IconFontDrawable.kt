/*
 * Renders one text string as a filled glyph path sized to the drawable's height and centered in
 * its bounds, optionally over a solid background fill. setIconText can swap in a typeface whose
 * asset path comes from a theme attribute, loaded through a process-wide cache, and setSize fixes
 * the intrinsic size and the bounds. Each draw rebuilds the path from the current bounds, measures
 * it and shifts it to the center. The text color is a ColorStateList resolved against drawable
 * state: its RGB goes to the paint and its alpha to the alpha field. An explicit color filter
 * takes precedence over the filter built from tint list and tint mode.
 */
package app.text.span

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.renvozo.library.mtsubxml.R

/**
 * 字体图标Drawable。
 *
 */
internal open class IconFontDrawable(
    private val context: Context? = null,
    private var iconText: String? = null,
    @ColorInt private val backgroundColor: Int? = null
) : Drawable() {
    /**
     * Set through setColorFilter; when non-null it replaces tintFilter at draw time.
     */
    private var colorFilter: ColorFilter? = null
    /**
     * Stays -1 until setSize, so by default the drawable reports no intrinsic size.
     */
    private var intrinsicWidth = -1
    private var intrinsicHeight = -1
    private var tintFilter: ColorFilter? = null
    private var tintList: ColorStateList? = null
    /**
     * Defaults to opaque black; applyStateColor resolves it for the current state.
     */
    private var textColor: ColorStateList = ColorStateList.valueOf(Color.BLACK)
    val paint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Bounds of the freshly built path, filled by buildGlyphPath and read by centerPath.
     */
    private val textBounds = RectF()
    private val path = Path()

    /**
     * Kept apart from the paint because applyStateColor writes opaque RGB colors to the paint;
     * draw reapplies it before painting.
     */
    private var alpha = 0xFF
    private var tintMode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
    override fun isStateful(): Boolean = true

    init {
        with(paint) {
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            isUnderlineText = false
            isAntiAlias = true
        }
    }

    /**
     * Moves the path so the center of textBounds lands on the center of bounds: bounds 40 wide,
     * text left 2 and width 30 give dx = 20 - 15 - 2 = 3.
     */
    private fun centerPath(bounds: Rect) {
        val dx = (
            bounds.exactCenterX() - textBounds.width() / 2f
                - textBounds.left
            )
        val dy = (
            bounds.exactCenterY() - textBounds.height() / 2f
                - textBounds.top
            )
        path.offset(dx, dy)
    }

    /**
     * Updates color used to paint font icon.
     *
     * @param color ARGB value for the text
     */
    fun setTintColor(@ColorInt color: Int) {
        textColor = ColorStateList.valueOf(color)
        applyStateColor()
    }

    override fun clearColorFilter() {
        colorFilter = null
        invalidateSelf()
    }

    /**
     * 设置字体iconId.
     *
     * @param iconText the icon text
     */
    fun setIconText(iconText: String) {
        this.iconText = iconText
        val value = TypedValue()
        // Without a context only the text changes; the theme attribute is resolved on each call,
        // and the typeface is replaced only when it yields a string, otherwise the paint keeps its
        // previous typeface.
        context?.let { context ->
            context.theme?.resolveAttribute(
                R.attr.talnenix_font_icon_path,
                value, true
            )
            if (value.string != null) {
                paint.typeface =
                    TypefaceCache.loadTypeface(
                        context,
                        value.string.toString()
                    )
            }
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Nothing is drawn without text or with empty bounds.
        if (iconText == null || bounds.width() <= 0 || bounds.height() <= 0) {
            return
        }
        // The order matters: the path is laid out at the origin and measured, and only then
        // shifted into the bounds.
        buildGlyphPath(bounds)
        centerPath(bounds)
        path.close()
        paint.alpha = alpha
        paint.colorFilter = colorFilter ?: tintFilter
        // The fill is clipped to the bounds so it does not cover the rest of the canvas; restore
        // removes the clip before the glyph is drawn.
        backgroundColor?.let {
            canvas.save()
            canvas.clipRect(bounds)
            canvas.drawColor(it)
            canvas.restore()
        }
        canvas.drawPath(path, paint)
    }

    /**
     * 设置正方形图标大小.
     *
     * @param size 图标大小
     */
    fun setSquareSize(@Px size: Int) {
        setSize(size, size)
    }

    /**
     * 设置图标大小.
     *
     * @param width 图标宽度
     * @param height 图标高度
     */
    fun setSize(@Px width: Int, @Px height: Int) {
        intrinsicWidth = width
        intrinsicHeight = height
        // Bounds start at the origin, so a square size of 57 gives bounds 0,0,57,57.
        setBounds(0, 0, width, height)
        invalidateSelf()
    }

    override fun getAlpha(): Int = alpha

    /**
     * 图标内置高度.
     *
     * @return 内置高度
     * @see Drawable.getIntrinsicHeight
     */
    override fun getIntrinsicHeight(): Int = intrinsicHeight

    /**
     * 图标内置宽度.
     *
     * @return 内置宽度
     * @see Drawable.getIntrinsicWidth
     */
    override fun getIntrinsicWidth(): Int = intrinsicWidth

    /**
     * OPAQUE is never reported, since only the glyph covers part of the bounds.
     */
    override fun getOpacity(): Int {
        // TRANSPARENT is reported only with no tint filter, no paint filter and alpha 0; every
        // other case reports TRANSLUCENT.
        return if (tintFilter == null && paint.colorFilter == null) {
            when (alpha) {
                0x00 -> PixelFormat.TRANSPARENT
                0xFF -> PixelFormat.TRANSLUCENT
                else -> PixelFormat.TRANSLUCENT
            }
        } else PixelFormat.TRANSLUCENT
    }

    /**
     * The alpha bits are stripped from the paint color and routed through setAlpha: 0x80FF0000
     * sets the paint to opaque red and alpha to 0x80. setAlpha invalidates by itself, hence the
     * early return.
     */
    private fun applyStateColor() {
        val myColor = textColor.getColorForState(state, textColor.defaultColor)
        val redColor = Color.red(myColor)
        val greenColor = Color.green(myColor)
        val blueColor = Color.blue(myColor)
        var shouldInvalidate = false
        if (Color.rgb(redColor, greenColor, blueColor) != paint.color) {
            paint.color = Color.rgb(redColor, greenColor, blueColor)
            shouldInvalidate = true
        }
        val alphaColor = Color.alpha(myColor)
        if (alphaColor != alpha) {
            setAlpha(alphaColor)
            return
        }
        if (shouldInvalidate) {
            invalidateSelf()
        }
    }

    private fun buildGlyphPath(bounds: Rect) {
        // Text size equals the bounds height and the baseline sits at y = height, so the glyph is
        // laid out from the origin before centerPath moves it.
        paint.textSize = bounds.height().toFloat()
        val stringIconText = iconText.toString()
        paint.getTextPath(
            stringIconText, 0, stringIconText.length,
            0f, bounds.height().toFloat(), path
        )

        // Exact bounds are computed so the centering uses the real glyph outline.
        path.computeBounds(textBounds, true)
    }

    private fun createTintFilter(
        tint: ColorStateList?,
        tintMode: PorterDuff.Mode?
    ): PorterDuffColorFilter? {
        if (tint == null || tintMode == null) {
            return null
        }
        // A state with no matching entry in the list gives a transparent tint color.
        val color = tint.getColorForState(state, Color.TRANSPARENT)
        return PorterDuffColorFilter(color, tintMode)
    }

    override fun onBoundsChange(bounds: Rect) {
        centerPath(bounds)
        path.close()
        super.onBoundsChange(bounds)
    }

    /**
     * Returns true when the text color or the tint depends on state, which tells the framework a
     * redraw is needed.
     */
    override fun onStateChange(state: IntArray): Boolean {
        var invalidated = false
        if (textColor.isStateful) {
            applyStateColor()
            invalidated = true
        }
        if (tintList != null) {
            tintFilter = createTintFilter(tintList, tintMode)
            invalidateSelf()
            invalidated = true
        }
        return invalidated
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Reports a change whenever any state-dependent color source exists, even if the base class
     * saw none.
     */
    override fun setState(stateSet: IntArray): Boolean {
        return super.setState(stateSet) || textColor.isStateful ||
            colorFilter != null || tintFilter != null
    }

    override fun setTintList(tintList: ColorStateList?) {
        this.tintList = tintList
        tintFilter = createTintFilter(tintList, tintMode)
        invalidateSelf()
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        // A null mode is ignored, so the previous mode stays in effect.
        if (tintMode == null) return
        this.tintMode = tintMode
        tintFilter = createTintFilter(tintList, tintMode)
        invalidateSelf()
    }

    /**
     * 加载字体.
     */
    private object TypefaceCache {
        private var typefaces: MutableMap<String, Typeface> = HashMap()
        fun loadTypeface(context: Context, path: String): Typeface {
            // Keyed by asset path: each path is read from assets once, then the same Typeface is
            // returned to every caller.
            var result = typefaces[path]
            if (result == null) {
                result = Typeface.createFromAsset(context.assets, path)
                typefaces[path] = result
            }
            return result
        }
    }
}
