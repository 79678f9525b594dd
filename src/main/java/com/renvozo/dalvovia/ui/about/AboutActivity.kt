/*
 * Fills the about screen, which has no title bar. It shows a fixed version label and the text
 * returned by UrlConfig.icpRecordUrl(), underlined across its full length; tapping that text opens
 * the same string through WebLauncher. Tapping the logo acts like back.
 */
package com.renvozo.dalvovia.ui.about

import android.text.SpannableString
import android.text.style.UnderlineSpan
import app.sign.config.UrlConfig
import app.webjump.WebLauncher
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.databinding.ActivityAboutBinding

class AboutActivity: BaseBindingActivity<ActivityAboutBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        binding.logoImage.setOnClickListener{
            onBackPressed()
        }

        binding.titleText.text = "V1.4.2"
        val queryLink = UrlConfig.icpRecordUrl()
        val spanString = SpannableString(queryLink)
        // The span covers index 0 up to the string's length, so the whole link is underlined.
        spanString.setSpan(UnderlineSpan(), 0, queryLink.length, 0);
        binding.versionText.text = spanString

        binding.versionText.setOnClickListener { WebLauncher.openUrl(this, queryLink, false) }
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
}
