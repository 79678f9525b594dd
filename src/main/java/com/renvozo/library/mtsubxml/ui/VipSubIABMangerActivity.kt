/*
 * Shows a subscription management screen whose explanatory text carries a tappable phrase that
 * opens the Play Store subscriptions page. onCreate applies the theme from the intent, inflates
 * the binding, wires the back button to onClick and tints the navigation bar. It then rebuilds the
 * TextView's text as a spannable with a colour span and a PlayStoreLinkSpan over the phrase that
 * matches a string resource.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.ResourceHelper
import app.subscription.base.coroutine.CoroutineDispatchers
import app.text.span.ScrollAwareLinkMovementMethod
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.databinding.TalnenixVipActivityVipSubManagerGoogleBinding
import kotlinx.coroutines.CoroutineScope
import log.core.Logger2
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

class VipSubIABMangerActivity : BaseCompatActivity(), CoroutineScope, View.OnClickListener {

    /**
     * Only the back button is handled, and it finishes the activity; a click is dropped while
     * clicking is set or when ClickThrottle reports a fast repeat.
     */
    override fun onClick(v: View?) {
        //如果已经在点了，提前结束
        if (clicking.get()) {
            return
        }
        //判断是否点了太快
        if (ClickThrottle.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.talnenix_vip__iv_vip_sub_mamanger_title_go_back -> {
                finish()
            }
        }

    }

    /**
     * Adds the shared dispatcher to lifecycleScope's context, so coroutines launched from this
     * scope run on that dispatcher and are cancelled with the lifecycle scope.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext + CoroutineDispatchers.dispatcher()

    lateinit var binding: TalnenixVipActivityVipSubManagerGoogleBinding

    private var linkColorSpan: ForegroundColorSpan? = null
    private var themeId = 1

    private val clicking = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeId = intent.getIntExtra("themeId", -1)
        // The theme is set before inflating so that the attribute-based colours read below resolve
        // against it.
        setTheme(themeId)

        binding = TalnenixVipActivityVipSubManagerGoogleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.talnenixVipIvVipSubMamangerTitleGoBack?.setOnClickListener(this)
        setNavigationBarColor(binding.talnenixVipIvVipSubMamangerTitleGoBack)

        binding.talnenixVipTvVipSubToGoogleClick.run {
            val linkColorStr =
                ResourceHelper.sResource.getString(R.string.talnenix_vip__dialog_vip_sub_goto_play2)
            val wholeText = text.toString()

            val spannable = SpannableStringBuilder(wholeText).apply {
                // The range covers the first occurrence of the resource string in the view's text,
                // and both spans use that same range.
                val linkStartIndex = wholeText.indexOf(linkColorStr)
                val linkEndIndex = linkStartIndex + linkColorStr.length
                applySpan(this, getLinkColorSpan(context), linkStartIndex, linkEndIndex)
                applySpan(this, createLinkSpan(context), linkStartIndex, linkEndIndex)
            }
            // A link movement method is needed for the ClickableSpan to receive taps.
            movementMethod = ScrollAwareLinkMovementMethod()
            text = spannable
        }

    }

    fun getLinkColorSpan(context: Context): ForegroundColorSpan {
        // The span is built on the first call and the cached instance is returned on later calls.
        return linkColorSpan ?: ForegroundColorSpan(ResourceHelper.sResource.getColor(context, R.attr.talnenix_color_contentLink)).also { linkColorSpan = it }
    }

    fun createLinkSpan(context: Context): ClickableSpan {
        return PlayStoreLinkSpan(context)
    }

    fun applySpan(
        spannableStringBuilder: SpannableStringBuilder,
        span: CharacterStyle,
        startIndex: Int,
        endIndex: Int
    ) {
        // EXCLUSIVE_INCLUSIVE means text inserted at the span's end joins the span, while text
        // inserted at its start does not.
        spannableStringBuilder.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    }

    class PlayStoreLinkSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            Logger2.debug("getToGoogleLinkClickSpan", "getToGoogleLinkClickSpan")
            // The tap is logged every time, but the Play Store opens only when ClickThrottle does
            // not flag a fast repeat.
            if (ClickThrottle.isFastClick().not()) {
                TalneNix.openPlayStoreSubscriptions(context, "")
            }
        }

        /**
         * The link is drawn bold and underlined in the theme's link colour, separately from the
         * ForegroundColorSpan applied in onCreate.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color =
                ResourceHelper.sResource.getColor(context, R.attr.talnenix_color_contentLink)
            ds.isFakeBoldText = true
            ds.isUnderlineText = true
        }
    }


    fun setNavigationBarColor(view: View) {
        // navigationBarColor exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.navigationBarColor =
                ResourceHelper.sResource.getColor(view.context, R.attr.talnenix_color_backgroundPrimary)
        }
    }


}
