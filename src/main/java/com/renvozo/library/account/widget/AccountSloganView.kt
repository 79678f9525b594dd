/*
 * Inflates the logo layout into this view on first use and fills it each time the view is made
 * visible. With no custom policy text it shows the slogan title, and otherwise it loads an image
 * from that value into the logo.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import app.account.ui.AccountUiConfig
import app.account.ui.AvatarLoader
import com.renvozo.library.account.R
import com.renvozo.library.account.databinding.AccountLayoutLogoBinding

class AccountSloganView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * Lazy, so nothing is inflated until setVisibility is first called with VISIBLE.
     */
    private val dataBindingLazy = lazy {
        DataBindingUtil.inflate<AccountLayoutLogoBinding>(
            LayoutInflater.from(context),
            R.layout.account_layout_logo, this, true
        )
    }
    private val dataBinding: AccountLayoutLogoBinding
        get() = dataBindingLazy.value

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Runs on every VISIBLE call, so the title or image is reapplied each time.
        if (visibility == VISIBLE) {
            val customPolicy = AccountUiConfig.getCustomPolicyText()
            if (TextUtils.isEmpty(customPolicy)) {
                dataBinding.title.applyTextStyle(26, 3)
                dataBinding.title.setText(AccountUiConfig.getSloganResId())
            } else {
                AvatarLoader.loadImage(dataBinding.logo, customPolicy)
            }
        }
    }
}
