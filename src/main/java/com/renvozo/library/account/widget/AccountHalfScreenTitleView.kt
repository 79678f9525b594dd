/*
 * A half-screen title bar inflated from a data-binding layout, with a back button on the left, an
 * optional image button on the right, a title and a subtitle. The constructor reads the title from
 * the accountText attribute and then applies values from AccountUiConfig: a back icon, a title
 * text color and a side margin for both buttons. After that, callers change icons, listeners,
 * visibility and texts through setters, each of which writes straight to the bound views.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.renvozo.library.account.R
import com.renvozo.library.account.databinding.MeltazaHalfScreenTitileBarBinding
import app.account.ui.AccountUiConfig
import app.res.ColorUtils

class AccountHalfScreenTitleView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout.
     */
    private val binding: MeltazaHalfScreenTitileBarBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context),
            R.layout.meltaza_half_screen_titile_bar, this, true)

    init {
        val attributeArray =
            context.obtainStyledAttributes(attrs, R.styleable.AccountHalfScreenTitleView)
        val accountText = attributeArray.getString(R.styleable.AccountHalfScreenTitleView_accountText)
        binding.titleText.text = accountText
        attributeArray.recycle()
        // A zero back icon keeps the layout's default image.
        val backIcon = AccountUiConfig.getBackIconRes()
        if (backIcon != 0) {
            binding.leftButton.setImageResource(backIcon)
        }
        // The positive value from getLoginButtonTextSize is passed to ColorUtils.getColor and used
        // as the title text color.
        if (AccountUiConfig.getLoginButtonTextSize() > 0) {
            binding.titleText.setTextColor(ColorUtils.getColor(AccountUiConfig.getLoginButtonTextSize()))
        }
        // A positive value from getProtocolTextColor is used in pixels as the left margin of the
        // back button and the right margin of the right image; apply sets the margin and also
        // reassigns the params so the view requests a new layout.
        val margin = AccountUiConfig.getProtocolTextColor()
        if (margin > 0) {
            val leftButtonParams =
                binding.leftButton.layoutParams as ViewGroup.MarginLayoutParams
            (margin.apply { leftButtonParams.leftMargin = this }).also { binding.leftButton.layoutParams = leftButtonParams }
            val rightImageParams =
                binding.rightImage.layoutParams as ViewGroup.MarginLayoutParams
            (margin.apply { rightImageParams.rightMargin = this }).also { binding.rightImage.layoutParams = rightImageParams }
        }
    }

    fun setButtonVisibility(leftVisibility: Int, rightVisibility: Int) {
        binding.leftButton.visibility = leftVisibility
        binding.rightImage.visibility = rightVisibility
    }

    /**
     * Does not change visibility, unlike setRightImageResource.
     */
    fun setRightButton(@DrawableRes resId: Int, listener: OnClickListener) {
        binding.rightImage.setImageResource(resId)
        binding.rightImage.setOnClickListener(listener)
    }

    fun setBackImageResource(@DrawableRes resId: Int) {
        binding.leftButton.setImageResource(resId)
    }

    fun setOnCloseListener(listener: OnClickListener) {
        binding.leftButton.setOnClickListener(listener)
    }

    fun setOnRightBtnClickListener(listener: OnClickListener?) {
        binding.rightImage.setOnClickListener(listener)
    }

    fun setRightImageResource(@DrawableRes resId: Int) {
        binding.rightImage.setImageResource(resId)
        binding.rightImage.visibility = View.VISIBLE
    }

    /**
     * An empty subtitle hides the subtitle view with GONE so it takes no space.
     */
    fun setSubTitle(subTitle: String) {
        if (subTitle.isNotEmpty()) {
            binding.titleView.visibility = View.VISIBLE
            binding.titleView.text = subTitle
        } else {
            binding.titleView.visibility = View.GONE
        }
    }

    fun setTitle(sequence: CharSequence?) {
        binding.titleText.text = sequence
    }
}
