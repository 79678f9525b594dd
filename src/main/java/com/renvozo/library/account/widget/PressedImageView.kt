/*
 * Dims the image to 60% opacity while it is pressed or disabled and restores full opacity
 * otherwise, recomputing on each drawable state change and each enabled change.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PressedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ImageView(context, attrs, defStyle) {
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = currentAlpha
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = currentAlpha
    }

    private val currentAlpha: Float
        get() = if (!isEnabled || isPressed) 0.6f else 1.0f
}
