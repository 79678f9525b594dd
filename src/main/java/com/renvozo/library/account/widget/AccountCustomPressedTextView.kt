/*
 * A text view that dims itself to disabledAlpha while disabled or pressed, and can tint its text
 * from the network config's link or hint color. The field enabled keeps the state last set through
 * setEnabled, while onResult changes only the view's real enabled state. When the two differ,
 * shown disabled but requested enabled, dispatchTouchEvent still fires performClick on a tap, so
 * the view looks disabled yet stays clickable.
 */
package com.renvozo.library.account.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvozo.library.account.R
import account.dialog2.BooleanResultCallback
import account.api.MeltaZa

/**
 * 支持按压状态及enable_state_list
 */
class AccountCustomPressedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), BooleanResultCallback {

    /**
     * 默认控件的 enabled 状态
     */
    private var enabled: Boolean
    private var disabledAlpha = 0.6f

    /**
     * Set by any ACTION_MOVE in the current gesture so that a drag is not treated as a click on
     * ACTION_UP.
     */
    private var moved = false

    /**
     * Applies the reported enabled state and recomputes alpha.
     */
    override fun onResult(enable: Boolean) {
        super.setEnabled(enable)
        alpha = currentAlpha
    }

    /**
     * With the default 0.6, a pressed or disabled view draws at 60% opacity and any other state at
     * full opacity.
     */
    private val currentAlpha: Float
        get() = if (!isEnabled || isPressed) disabledAlpha else 1f

    init {
        if (attrs != null) {
            val array =
                context.obtainStyledAttributes(attrs, R.styleable.AccountCustomPressedTextView)
            val customType =
                array.getInt(R.styleable.AccountCustomPressedTextView_customType, 0)
            disabledAlpha = array.getFloat(
                R.styleable.AccountCustomPressedTextView_disabledAlpha,
                disabledAlpha
            )

            // Type 1 uses linkColor and type 2 hintColor, each only when the config exists and the
            // color is nonzero; both are read as color resource ids.
            when (customType) {
                1 -> {
                    MeltaZa.getNetworkConfig()?.also {
                        if (it.linkColor != 0) {
                            setTextColor(ContextCompat.getColor(context, it.linkColor))
                        }
                    }
                }
                2 -> {
                    MeltaZa.getNetworkConfig()?.also {
                        if (it.hintColor != 0) {
                            setTextColor(ContextCompat.getColor(context, it.hintColor))
                        }
                    }
                }
                else -> {
                }
            }
            array.recycle()
        }
        // Read after the attributes so the initial enabled state from XML is kept as the requested
        // state.
        enabled = isEnabled
    }

    /**
     * 点击事件会在控件UP的增加点击判断
     *
     * 滑动 MOVE 的时即重置按压状态，所以我们在UP时做判断
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A disabled view gets no click from the framework, so the click is performed here on UP
        // when no MOVE was seen since DOWN.
        if (!isEnabled && enabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> moved = false
                MotionEvent.ACTION_MOVE -> moved = true
                MotionEvent.ACTION_UP -> if (!moved) {
                    performClick()
                }
                else -> {
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Called on press changes, which keeps alpha in step with isPressed.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = currentAlpha
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.enabled = enabled
        alpha = currentAlpha
    }

}
