/*
 * Shows the server's explanation of how upgrading to a higher product level converts the user's
 * VIP time. onCreate inflates the layout through an inflater themed with themeResId, wires the
 * close icon, sets the view, and only then requests the explanation for productId. On success bind
 * fills every text field from the answer; on failure only the title shows the error message. The
 * binding is stored before the request starts, so either callback finds the views.
 */
package com.renvozo.library.mtsubxml.widget

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import app.billing.model.ApiError
import app.billing.model.ProductLevelUpExplainData
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.databinding.TalnenixVipUplevelInfoBinding
import com.renvozo.library.talnenix.TalneNix

/**
 * How a level upgrade of the product converts the user's VIP time: the server's explanation
 * (current level, higher level, the resulting duration and the counting rule).
 */
class UplevelInfoDialog(
    activity: Activity,
    private val themeResId: Int,
    private val productId: String
) : SecureDialog(activity, themeResId) {

    /**
     * Nullable; both result paths read it through ?. or ?: and do nothing while it is null.
     */
    private var binding: TalnenixVipUplevelInfoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cloning the inflater with a ContextThemeWrapper makes the layout's theme attributes
        // resolve against themeResId instead of the dialog's own context.
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .cloneInContext(ContextThemeWrapper(context, themeResId))
        val b = TalnenixVipUplevelInfoBinding.inflate(inflater)
        // Must be assigned before the request below, because the failure callback and bind reach
        // the views only through this field.
        binding = b
        b.closeIcon.setOnClickListener { dismiss() }
        setContentView(b.root)
        TalneNix.getProductLevelUpExplainRequest(productId, object : TalneNix.ResultCallback<ProductLevelUpExplainData> {
            override fun onSuccess(requestBody: ProductLevelUpExplainData) {
                bind(requestBody)
            }

            override fun onFailure(error: ApiError) {
                // The other fields keep their inflated text; the message replaces the title alone.
                binding?.upLevelInfoTitle?.text = error.message
            }
        })
    }

    /**
     * Copies each field of the answer into its own view; it returns early when no binding has been
     * stored.
     */
    private fun bind(data: ProductLevelUpExplainData) {
        val b = binding ?: return
        b.upLevelInfoTitle.text = data.title
        b.lowVipName.text = data.low_vip_name
        // Numeric durations are shown as their decimal text, so 30 displays as "30".
        b.lowVipDuration.text = data.low_vip_duration.toString()
        b.lowVipExpire.text = data.low_vip_expire
        b.lowVipDesc.text = data.low_vip_desc
        b.highVipName.text = data.high_vip_name
        b.highVipDuration.text = data.high_vip_duration.toString()
        b.highVipDesc.text = data.high_vip_desc
        b.upVipDesc.text = data.up_vip_desc
        b.upVipDuration.text = data.up_vip_duration.toString()
        b.upVipPeriod2.text = data.up_vip_period
        b.countRuleDesc.text = data.count_rule_desc
        b.explainTitle.text = data.explain_title
        // One explanation per line, so ["a", "b"] shows as "a" above "b"; a null list leaves the
        // view empty.
        b.explainList.text = data.explain_list?.joinToString("\n").orEmpty()
    }
}
