package com.renvozo.library.mtsubxml.widget

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity

/**
 * Asks for consent to the auto-renew service agreement before a purchase: the agreement link opens
 * in the subscription web page (with [customParams], the window's point arguments, as query
 * parameters), agreeing calls [Callback.onAgree], any close calls [Callback.onDismiss].
 */
class ServiceAgreementDialog(
    private val activity: Activity,
    private val themeResId: Int,
    private val url: String,
    private val customParams: Map<String, String>,
    private val callback: Callback
) : SecureDialog(activity, themeResId) {

    interface Callback {
        fun onAgree()
        fun onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(context).apply {
            text = url
            setOnClickListener {
                val page = Uri.parse(url).buildUpon()
                customParams.forEach { (k, v) -> page.appendQueryParameter(k, v) }
                SubSimpleWebActivity.launch(activity, themeResId, page.build().toString())
            }
        })
        content.addView(Button(context).apply {
            text = "Agree"
            setOnClickListener { dismiss(); callback.onAgree() }
        })
        content.addView(Button(context).apply {
            text = "Cancel"
            setOnClickListener { dismiss() }
        })
        setOnDismissListener { callback.onDismiss() }
        setContentView(content)
    }
}
