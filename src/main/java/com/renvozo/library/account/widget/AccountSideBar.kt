/*
 * Draws a vertical index of section strings along the right edge and, while a finger drags over
 * it, reports the string under the finger and shows it enlarged in a bubble at the view's centre.
 * updateBounds turns the view size and section count into the strip rectangle. The hit test,
 * getLetterAt and draw all read that one rectangle, so it must be recomputed whenever sections or
 * the layout change. Touches write currentLetter and notify the listener, then post a
 * Choreographer frame callback that invalidates the view so draw repaints on the next frame.
 */
package com.renvozo.library.account.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import app.base.util.view.display.DensityUtils
import app.res.ColorUtils
import app.account.ui.AccountUiConfig

class AccountSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * A non-empty value makes draw show the bubble; touch handling sets it and clears it to empty
     * on up or cancel.
     */
    var currentLetter = ""
    private val sideBarWidth = DensityUtils.dpToPx(16f)
    private val padding = DensityUtils.dpToPx(6f)
    private val bubblePadding = DensityUtils.dpToPx(5f)
    private var bounds = Rect()
    var sections = arrayListOf<String>()
        set(value) {
            field = value
            // Recomputes the strip before the redraw so the new rows are drawn in it; before the
            // first layout width and height are zero, and onLayout recomputes once the size
            // changes.
            updateBounds()

            choreographer.postFrameCallback(frameCallback)
        }
    private var touching = false
    private val density = context.resources.displayMetrics.density
    private val scaledDensity = context.resources.displayMetrics.scaledDensity
    private val choreographer = Choreographer.getInstance()
    /**
     * Posted after every change so that invalidate runs on the next frame rather than at once.
     */
    private val frameCallback = Choreographer.FrameCallback { invalidate() }
    var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null

    /**
     * Bubble text color: the resource from getPrivacyTextColor when positive, otherwise the strip
     * color.
     */
    private val suspensionColor: Int
        get() = if (AccountUiConfig.getPrivacyTextColor() > 0)
            ColorUtils.getColor(AccountUiConfig.getPrivacyTextColor())
        else
            alphaColor

    /**
     * Strip text color: the resource from getLogoWidth when positive, otherwise a fixed color.
     */
    private val alphaColor: Int
        get() = if (AccountUiConfig.getLogoWidth() > 0)
            ColorUtils.getColor(AccountUiConfig.getLogoWidth())
        else
            Color.parseColor("#747ed6")

    private fun isTouchInBounds(x: Float, y: Float): Boolean {
        // x is tested only against the strip's left edge, while y must lie between its top and
        // bottom.
        return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height()
    }

    /**
     * Maps y to a section by integer division of its offset below the top padding by the row
     * height, and touches in either padding band clamp to the first or last entry. Example: top
     * 46, padding 12, height 908 and 26 sections give rows of 34, so y 200 yields (200-46-12)/34 =
     * 4.
     */
    private fun getLetterAt(y: Int): String {
        return if (sections.size == 0) {
            ""
        } else if (y < bounds.top + padding) {
            sections[0]
        } else if (y >= bounds.top + bounds.height() - padding) {
            sections[sections.size - 1]
        } else {
            val index = (y - bounds.top - padding) / ((bounds.height() - padding * 2) / sections.size)
            sections[index.coerceAtMost(sections.size - 1)]
        }
    }

    /**
     * When the strip fits, it is 17dp per row plus padding, centred vertically and flush with the
     * right edge. Otherwise, and when sections are empty, it spans the full height inset by
     * padding. Example: 26 rows of 34 plus 24 is 908, so a 1000-tall view gives top 46.
     */
    private fun updateBounds() {
        val width = getWidth()
        val height = getHeight()
        bounds = if (sections.isNotEmpty()) {
            val textHeight = DensityUtils.dpToPx(17f)
            val sectionsHeight = sections.size * textHeight + padding * 2
            val top = (height - sectionsHeight) / 2
            if (top > 0) {
                Rect(width - sideBarWidth, top, width, top + sectionsHeight)
            } else {
                Rect(width - padding - sideBarWidth, padding, width - padding, height - padding)
            }
        } else {
            Rect(width - padding - sideBarWidth, padding, width - padding, height - padding)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (currentLetter.isNotEmpty()) {
            // The fill has zero alpha and carries the shadow layer used for the rounded bubble.
            val shadow = Paint().apply {
                color = Color.BLACK
                alpha = 0
                isAntiAlias = true
                setShadowLayer(3f, 0f, 0f, Color.argb(64, 0, 0, 0))
            }
            val bigLetterPaint = Paint().apply {
                color = suspensionColor
                isAntiAlias = true
                textSize = 50 * scaledDensity
            }
            val bigLetterWidth = bigLetterPaint.measureText(currentLetter)
            // The bubble is a square whose side is the font height plus bubblePadding on each
            // side, centred in the whole view.
            val textSize = bubblePadding * 2 + bigLetterPaint.descent() - bigLetterPaint.ascent()
            val bigLetterRect = RectF(
                (width - textSize) / 2,
                (height - textSize) / 2,
                (width - textSize) / 2 + textSize,
                (height - textSize) / 2 + textSize
            )

            canvas.drawRoundRect(bigLetterRect, 5 * density, 5 * density, shadow)

            // Centres the glyph horizontally and puts its top bubblePadding below the bubble's
            // top, nudged one pixel left and down.
            canvas.drawText(
                currentLetter,
                bigLetterRect.left + (textSize - bigLetterWidth) / 2 - 1,
                bigLetterRect.top + bubblePadding - bigLetterPaint.ascent() + 1,
                bigLetterPaint
            )
        }

        val letterPaint = Paint().apply {
            color = alphaColor
            alpha = 255
            isAntiAlias = true
            textSize = 11 * scaledDensity
            isFakeBoldText = true
        }

        if (sections.isNotEmpty()) {
            // Integer division, the same as in getLetterAt, so the drawn rows line up with the
            // rows that touches resolve to.
            val lineHeight = (bounds.height() - padding * 2) / sections.size
            val textY = (lineHeight - (letterPaint.descent() - letterPaint.ascent())) / 2
            for (i in sections.indices) {
                // Centres each string within a width equal to the text size, measured from the
                // strip's left edge.
                val textX = (letterPaint.textSize - letterPaint.measureText(sections[i])) / 2
                canvas.drawText(sections[i], bounds.left + textX, bounds.top + padding + i * lineHeight + textY - letterPaint.ascent(), letterPaint)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) updateBounds()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // A down outside the strip falls through to super and is not claimed; a down inside
            // starts a drag.
            MotionEvent.ACTION_DOWN -> if (isTouchInBounds(event.x, event.y)) {
                touching = true
                currentLetter = getLetterAt(event.y.toInt())
                onTouchingLetterChangedListener?.onTouchingLetterChanged(currentLetter)
                choreographer.postFrameCallback(frameCallback)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (touching) {
                    // Once a drag has started, a move outside the strip returns false and leaves
                    // the current letter in place.
                    return if (isTouchInBounds(event.x, event.y)) {
                        currentLetter = getLetterAt(event.y.toInt())
                        onTouchingLetterChangedListener?.onTouchingLetterChanged(currentLetter)
                        choreographer.postFrameCallback(frameCallback)
                        true
                    } else {
                        false
                    }
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Clearing the letter hides the bubble on the next frame; the listener is not
                // told.
                currentLetter = ""
                choreographer.postFrameCallback(frameCallback)
            }
        }
        return super.onTouchEvent(event)
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String?)
    }
}
