/*
 * A top bar inflated from a data-binding layout with a left back button, a title, an optional
 * right text and an optional right image button. The constructor takes the title, right text and
 * right image from XML attributes; onFinishInflate then applies AccountUiConfig's back icon,
 * button margins and title color, so those apply only when the bar is inflated from XML. Callers
 * afterwards swap icons, listeners, texts and visibility through setters that act on the bound
 * views directly.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.renvozo.library.account.R
import com.renvozo.library.account.databinding.MeltazaNewTopLayoutBinding
import app.account.ui.AccountUiConfig
import app.res.ColorUtils

class MeltaZaNewTopBar(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val binding: MeltazaNewTopLayoutBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.meltaza_new_top_layout,
                this, true)

    init {
        if (attrs != null) {
            val attributeArray =
                context.obtainStyledAttributes(attrs, R.styleable.MeltaZaNewTopBar)
            binding.titleView.text =
                    attributeArray.getString(R.styleable.MeltaZaNewTopBar_account_title)

            val rightText = attributeArray.getString(R.styleable.MeltaZaNewTopBar_account_right_text)
            // The right text view is made visible only when the attribute has text; otherwise its
            // layout visibility stands.
            if (!TextUtils.isEmpty(rightText)) {
                if (binding.textView.visibility != VISIBLE) {
                    binding.textView.visibility = VISIBLE
                }
                binding.textView.text = rightText
            }
            // -1 is the default when the attribute is absent, and only a positive id sets the
            // right image and shows the button.
            val rightBtnSrc = attributeArray.getResourceId(R.styleable.MeltaZaNewTopBar_account_right_btn_src, -1)
            if (rightBtnSrc > 0) {
                setRightImageResource(rightBtnSrc)
            }
            attributeArray.recycle()
        }
    }

    fun hideLeftButton() {
        binding.leftButton.visibility = GONE
    }

    fun setButtonVisibility(leftVisibility: Int, rightVisibility: Int) {
        binding.leftButton.visibility = leftVisibility
        binding.rightButton.visibility = rightVisibility
    }

    /**
     * Sets the image, makes the right button visible and attaches the listener; a null listener
     * removes any earlier one.
     */
    fun setRightButton(@DrawableRes resId: Int, listener: OnClickListener?) {
        setRightImageResource(resId)
        binding.rightButton.setOnClickListener(listener)
    }

    fun showLeftButton() {
        binding.leftButton.visibility = VISIBLE
    }

    /**
     * Runs after the layout tree is inflated, so a nonzero back icon from AccountUiConfig replaces
     * the one from the layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val backIcon = AccountUiConfig.getBackIconRes()
        if (backIcon != 0) {
            binding.leftButton.setImageResource(backIcon)
        }
        // A positive value from getProtocolTextColor becomes the left margin of the back button
        // and the right margin of the right button, in pixels; the params are set again so the
        // change is laid out.
        val margin = AccountUiConfig.getProtocolTextColor()
        if (margin > 0) {
            val leftButtonParams =
                binding.leftButton.layoutParams as ViewGroup.MarginLayoutParams
            (margin.apply { leftButtonParams.leftMargin = this }).also {
                binding.leftButton.layoutParams = leftButtonParams
            }

            val rightButtonParams =
                binding.rightButton.layoutParams as ViewGroup.MarginLayoutParams
            (margin.apply {
                rightButtonParams.rightMargin = this
            }).also { binding.rightButton.layoutParams = rightButtonParams }
        }
        // The positive value from getLoginButtonTextSize goes through ColorUtils.getColor to color
        // the title.
        if (AccountUiConfig.getLoginButtonTextSize() > 0) {
            binding.titleView.setTextColor(ColorUtils.getColor(AccountUiConfig.getLoginButtonTextSize()))
        }
    }

    fun setLeftImageResource(@DrawableRes resId: Int) {
        binding.leftButton.setImageResource(resId)
    }

    fun setOnBackClickListener(listener: OnClickListener?) {
        binding.leftButton.setOnClickListener(listener)
    }

    fun setOnRightBtnClickListener(listener: OnClickListener?) {
        binding.rightButton.setOnClickListener(listener)
    }

    fun setOnRightTitleClickListener(listener: OnClickListener?) {
        binding.textView.setOnClickListener(listener)
    }

    /**
     * Making the button visible here is why setRightButton and the right_btn_src attribute both
     * show it.
     */
    fun setRightImageResource(@DrawableRes resId: Int) {
        binding.rightButton.setImageResource(resId)
        binding.rightButton.visibility = VISIBLE
    }

    /**
     * Changes only the text; the right text view's visibility is left as it is, so text set on a
     * hidden view stays hidden.
     */
    fun setRightTitle(s: String?) {
        binding.textView.text = s
    }

    fun setTitle(@StringRes resId: Int) {
        binding.titleView.setText(resId)
    }
}
