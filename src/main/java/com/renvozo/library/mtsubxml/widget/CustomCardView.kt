/*
 * Gives a CardView its own radius for each corner, read from XML attributes and applied by
 * replacing the view's background with a rounded fill. Every constructor passes to the
 * three-argument one, which stores the radii and then calls applyCornerRadius; that call does
 * something only if a background is already set, and it builds the replacement with
 * createRoundedBackground.
 */
package com.renvozo.library.mtsubxml.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.renvozo.library.mtsubxml.R

@SuppressLint("CustomViewStyleable")
class CustomCardView : CardView {
    
    /**
     * Radii are in pixels, from getDimension; a corner whose attribute is absent stays 0f and is
     * drawn square.
     */
    private var cornerRadiusTopLeft: Float = 0f
    private var cornerRadiusTopRight: Float = 0f
    private var cornerRadiusBottomRight: Float = 0f
    private var cornerRadiusBottomLeft: Float = 0f

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it,
                R.styleable.talnenix_CustomCardView
            )
            cornerRadiusTopLeft = typedArray.getDimension(R.styleable.talnenix_CustomCardView_talnenix_cornerRadiusTopLeft, 0f)
            cornerRadiusTopRight = typedArray.getDimension(R.styleable.talnenix_CustomCardView_talnenix_cornerRadiusTopRight, 0f)
            cornerRadiusBottomRight = typedArray.getDimension(R.styleable.talnenix_CustomCardView_talnenix_cornerRadiusBottomRight, 0f)
            cornerRadiusBottomLeft = typedArray.getDimension(R.styleable.talnenix_CustomCardView_talnenix_cornerRadiusBottomLeft, 0f)
            // Recycled only after all four reads; the typed array must not be used after this
            // point.
            typedArray.recycle()
        }

        // 应用圆角属性
        applyCornerRadius()
    }

    private fun createRoundedBackground(
        sourceDrawable: Drawable,
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float
    ): Drawable {
        // Create a GradientDrawable with the desired corner radii
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            color = cardBackgroundColor
            // GradientDrawable takes an x and y radius for each corner in the order top-left,
            // top-right, bottom-right, bottom-left, so topLeft 8f with the rest 0f gives
            // [8,8,0,0,0,0,0,0], which rounds only that corner.
            cornerRadii = floatArrayOf(
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
            )
        }

        // Create a LayerDrawable holding the filled rounded background in place of the source drawable
        val layerDrawable = LayerDrawable(arrayOf<Drawable>(gradientDrawable))
        
        return layerDrawable
    }

    // 设置圆角：指定哪个角为直角以及改变的圆角值
    fun applyCornerRadius() {
        // With no background the call does nothing. Otherwise the fill comes from
        // cardBackgroundColor and the stored radii rather than from the old drawable, so calling
        // it again gives the same result.
        background?.let {
            val newDrawable = createRoundedBackground(
                it,
                cornerRadiusTopLeft,
                cornerRadiusTopRight,
                cornerRadiusBottomRight,
                cornerRadiusBottomLeft
            )
            // 设置新的背景
            setBackgroundDrawable(newDrawable) // 设置背景为新的 Drawable
        }
    }
}
