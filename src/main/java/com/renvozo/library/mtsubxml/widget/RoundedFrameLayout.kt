package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Px

/**
 * 需要特定圆角的布局可以使用
 */
class RoundedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Radii are in pixels. Zero means a square corner.
     */
    private var topLeftRadius: Float = 0f
    private var topRightRadius: Float = 0f
    private var bottomLeftRadius: Float = 0f
    private var bottomRightRadius: Float = 0f
    private val clipPath: Path = Path()
    private val clipRect: RectF = RectF()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 设置四个角的圆角半径
     */
    fun setCornerRadii(
        @Px topLeft: Float,
        @Px topRight: Float,
        @Px bottomLeft: Float,
        @Px bottomRight: Float
    ) {
        // clipPath is rebuilt for the current size and a redraw is requested, so new radii
        // apply at once.
        this.topLeftRadius = topLeft
        this.topRightRadius = topRight
        this.bottomLeftRadius = bottomLeft
        this.bottomRightRadius = bottomRight
        updateClipPath(width, height)

        // 触发重绘
        invalidate()
    }

    /**
     * 更新裁剪路径
     */
    private fun updateClipPath(width: Int, height: Int) {
        // The reset keeps earlier shapes from piling up in the path.
        clipPath.reset()

        // 设置裁剪区域为整个View
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())

        // 创建圆角矩形路径
        clipPath.addRoundRect(
            clipRect,
            floatArrayOf(
                topLeftRadius, topLeftRadius,      // top-left
                topRightRadius, topRightRadius,    // top-right
                bottomRightRadius, bottomRightRadius, // bottom-right
                bottomLeftRadius, bottomLeftRadius    // bottom-left
            ),
            Path.Direction.CW
        )
        clipPath.close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // 应用裁剪
        canvas.save()
        canvas.clipPath(clipPath)

        // 调用父类的绘制方法
        super.dispatchDraw(canvas)

        // 恢复画布
        canvas.restore()
    }

    /**
     * Children are drawn within dispatchDraw, so each one is clipped again by the same path.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // 在绘制子View时应用裁剪
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        val result = super.drawChild(canvas, child, drawingTime)
        canvas.restoreToCount(saveCount)
        return result
    }

    /**
     * A ViewGroup skips onDraw unless it has a background or willNotDraw is cleared. When it does
     * run, children are still drawn only in dispatchDraw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.save()
        canvas.clipPath(clipPath)

        canvas.restore()
    }

    /**
     * The path tracks the view bounds, so it must be rebuilt for every new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 当尺寸改变时，更新裁剪路径
        updateClipPath(w, h)
    }



}
