/*
 * Draws a rounded border over a gradient-background container after its children are drawn, in one
 * of two styles chosen by strokeModel. A value of 1 strokes a single-colour rounded rectangle, and
 * any other value builds the border from four corner arcs and four edge strips. Radius, mode,
 * width and the four colours are read from XML attributes once in init. After that, strokeModel
 * and strokeWidth can be changed through setters that request a redraw. One shared Paint and one
 * RectF are reconfigured piece by piece in dispatchDraw, so each piece must set every Paint
 * property it depends on.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.Px
import app.talnenix.ui.util.DensityUtils
import com.renvozo.library.mtsubxml.R

/**
 * GradientStrokeLayout 渐变描边容器
 */
class GradientStrokeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TalneNixGradientBackgroundLayout(context, attrs, defStyleAttr) {

    /*绘制线条的对象*/
    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    /**
     * Reused for every arc, edge and round rect in dispatchDraw so no RectF is allocated per
     * frame; its value only matters for the draw call right after each set.
     */
    private val strokeRect = RectF()
    /**
     * Pixel default that stays when attrs is null or the attribute is absent; in gradient mode
     * each corner arc sits in a square of side 2 × cornerRadius, and each edge strip spans from
     * cornerRadius to the far side minus cornerRadius.
     */
    private var cornerRadius = DensityUtils.dp(4f)
    /**
     * 1 selects the single-colour stroke; 0 and every other value select the gradient branch.
     */
    private var strokeModel = 0

    /**
     * A value of 0 makes dispatchDraw skip all border drawing.
     */
    private var strokeWidth = DensityUtils.dp(1f)

    /**
     * Used only when strokeModel is 1; the default 0 is fully transparent.
     */
    @ColorInt
    private var strokeColor: Int = 0

    /**
     * In the three-colour branch, this is the bottom-right corner and the end of the right and
     * bottom edges.
     */
    @ColorInt
    private var gradientEndColor = 0

    /**
     * Compared against 256 in dispatchDraw: when equal, every corner and edge is painted with
     * gradientStartColor instead of the three-colour gradient.
     */
    @ColorInt
    private var gradientCenterColor: Int = 0

    /**
     * Top-left corner and the start of the top and left edges; it is also the only colour used
     * when gradientCenterColor is 256.
     */
    @ColorInt
    private var gradientStartColor: Int = 0

    init {
        attrs?.let {
            // Each lookup passes the current field value as its default, so missing attributes
            // keep the initial values above.
            context.obtainStyledAttributes(it, R.styleable.talnenix_GradientStrokeLayout).let { ta ->
                cornerRadius = ta.getDimension(
                    R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_radius,
                    cornerRadius
                )
                strokeModel =
                    ta.getInt(R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_stroke_model, strokeModel)
                strokeWidth =
                    ta.getDimension(
                        R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_stroke_width,
                        strokeWidth
                    )
                strokeColor =
                    ta.getColor(
                        R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_stroke_color,
                        strokeColor
                    )
                gradientEndColor =
                    ta.getColor(
                        R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_gradient_end_color,
                        gradientEndColor
                    )
                gradientCenterColor =
                    ta.getColor(
                        R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_gradient_center_color,
                        gradientCenterColor
                    )
                gradientStartColor =
                    ta.getColor(
                        R.styleable.talnenix_GradientStrokeLayout_talnenix_gsl_gradient_start_color,
                        gradientStartColor
                    )
                // Recycled after the last read; the TypedArray must not be used after this.
                ta.recycle()
            }
        }
    }

    /**
     * 默认添加的子View边界绘制
     */
    override fun dispatchDraw(canvas: Canvas?) {
        // The border is drawn after super so it lands on top of the children rather than under
        // them.
        super.dispatchDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()
        // Nothing is drawn before layout has given the view a size, or when the stroke width is
        // zero.
        if (w <= 0 || h <= 0 || strokeWidth == 0f) return
        // Stroke paths are centred on their geometry, so insetting by half the width keeps the
        // whole line inside the view; e.g. strokeWidth 2 on a 100×40 view gives the rect (1, 1,
        // 99, 39).
        val halfStrokeWidth = strokeWidth * 0.5f
        when (strokeModel) {
            1 -> {
                //单色描边
                strokeRect.set(halfStrokeWidth, halfStrokeWidth, w - halfStrokeWidth, h - halfStrokeWidth)
                // Cleared because the gradient branch leaves a LinearGradient on the shared paint,
                // which would otherwise override color.
                paint.shader = null
                paint.color = strokeColor
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth
                canvas?.drawRoundRect(strokeRect, cornerRadius, cornerRadius, paint)
            }
            else -> {
                //渐变色描边
                if (gradientCenterColor == 256) {
                    //中心色为 256 时全部使用起始色描边

                    //四个圆角
                    val cornerSize = cornerRadius * 2
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = strokeWidth
                    paint.shader = null
                    // Square caps extend each arc end by half the stroke width, pushing it further
                    // toward the neighbouring edge strip.
                    paint.strokeCap = Paint.Cap.SQUARE

                    //右下圆角
                    paint.color = gradientStartColor
                    strokeRect.set(w - cornerSize + halfStrokeWidth, h - cornerSize + halfStrokeWidth, w - halfStrokeWidth, h - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, -10f, 110f, false, paint)

                    //左下圆角
                    paint.color = gradientStartColor
                    strokeRect.set(0f + halfStrokeWidth, h - cornerSize + halfStrokeWidth, cornerSize - halfStrokeWidth, h - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, 90f, 90f, false, paint)

                    //左上圆角
                    paint.color = gradientStartColor
                    strokeRect.set(0f + halfStrokeWidth, 0f + halfStrokeWidth, cornerSize - halfStrokeWidth, cornerSize - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, 180f, 90f, false, paint)

                    //右上圆角
                    paint.color = gradientStartColor
                    strokeRect.set(w - cornerSize + halfStrokeWidth, 0f + halfStrokeWidth, w - halfStrokeWidth, cornerSize - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, 270f, 90f, false, paint)

                    // Edges are filled rectangles of thickness strokeWidth, flush with the view
                    // bounds rather than inset, so they need FILL instead of STROKE.
                    paint.style = Paint.Style.FILL
                    paint.strokeWidth = strokeWidth

                    //上边
                    strokeRect.set(cornerRadius, 0f, w - cornerRadius, strokeWidth)
                    // Start and end colours are the same, so this shader yields a flat
                    // gradientStartColor strip.
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.top, gradientStartColor, gradientStartColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                    //右边
                    strokeRect.set(w - strokeWidth, cornerRadius, w, h - cornerRadius)
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.bottom, gradientStartColor, gradientStartColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                    //下边
                    strokeRect.set(cornerRadius, h - strokeWidth, w - cornerRadius, h)
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.bottom, strokeRect.right, strokeRect.bottom, gradientStartColor, gradientStartColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                    //左边
                    strokeRect.set(0f, cornerRadius, strokeWidth, h - cornerRadius)
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.bottom, gradientStartColor, gradientStartColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                } else {
                    //三个颜色渐变描边

                    //四个圆角
                    val cornerSize = cornerRadius * 2
                    // Corners are stroked arcs with no shader, each in a 2 × radius square inset
                    // by half the stroke; with cornerRadius 8 and strokeWidth 2 the top-left arc
                    // lies in (1, 1, 15, 15).
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = strokeWidth
                    paint.shader = null
                    paint.strokeCap = Paint.Cap.SQUARE

                    //右下圆角
                    paint.color = gradientEndColor
                    // Corner colours run from start at top-left, through centre at top-right and
                    // bottom-left, to end at bottom-right, matching the ends of the edge gradients
                    // that meet them.
                    strokeRect.set(w - cornerSize + halfStrokeWidth, h - cornerSize + halfStrokeWidth, w - halfStrokeWidth, h - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, -10f, 110f, false, paint)

                    //左下圆角
                    paint.color = gradientCenterColor
                    strokeRect.set(0f + halfStrokeWidth, h - cornerSize + halfStrokeWidth, cornerSize - halfStrokeWidth, h - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, 90f, 90f, false, paint)

                    //左上圆角
                    paint.color = gradientStartColor
                    strokeRect.set(0f + halfStrokeWidth, 0f + halfStrokeWidth, cornerSize - halfStrokeWidth, cornerSize - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, 180f, 90f, false, paint)

                    //右上圆角
                    paint.color = gradientCenterColor
                    strokeRect.set(w - cornerSize + halfStrokeWidth, 0f + halfStrokeWidth, w - halfStrokeWidth, cornerSize - halfStrokeWidth)
                    canvas?.drawArc(strokeRect, 270f, 90f, false, paint)

                    paint.style = Paint.Style.FILL
                    paint.strokeWidth = strokeWidth

                    //上边
                    strokeRect.set(cornerRadius, 0f, w - cornerRadius, strokeWidth)
                    // Horizontal gradient along the top strip from start to centre colour; with
                    // cornerRadius 8, strokeWidth 2 and width 100 the strip is (8, 0, 92, 2).
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.top, gradientStartColor, gradientCenterColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                    //右边
                    strokeRect.set(w - strokeWidth, cornerRadius, w, h - cornerRadius)
                    // The gradient runs from the strip's top-left to its bottom-right; because the
                    // strip is only strokeWidth wide, the change is mostly top to bottom, from
                    // centre to end colour.
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.bottom, gradientCenterColor, gradientEndColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                    //下边
                    strokeRect.set(cornerRadius, h - strokeWidth, w - cornerRadius, h)
                    // Left to right from centre to end colour, so it meets the centre-coloured
                    // bottom-left arc and the end-coloured bottom-right arc.
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.bottom, strokeRect.right, strokeRect.bottom, gradientCenterColor, gradientEndColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)

                    //左边
                    strokeRect.set(0f, cornerRadius, strokeWidth, h - cornerRadius)
                    // Top to bottom from start to centre colour, joining the start-coloured
                    // top-left arc to the centre-coloured bottom-left arc.
                    paint.shader =
                        LinearGradient(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.bottom, gradientStartColor, gradientCenterColor, Shader.TileMode.CLAMP)
                    canvas?.drawRect(strokeRect, paint)
                }
            }
        }
    }

    /**
     * 设置描边模式，变化时重绘
     */
    fun setStrokeModel(strokeModel: Int) {
        // Only a real change triggers postInvalidate, which may be called off the UI thread; the
        // new mode shows on the next dispatchDraw.
        if (strokeModel != this.strokeModel) {
            this.strokeModel = strokeModel
            postInvalidate()
        }
    }

    /**
     * 设置描边宽度，变化时重绘
     */
    fun setStrokeWidth(@Px strokeWidth: Float) {
        // Setting 0 hides the border on the next draw, since dispatchDraw returns early for a zero
        // width.
        if (strokeWidth != this.strokeWidth) {
            this.strokeWidth = strokeWidth
            postInvalidate()
        }
    }
}
