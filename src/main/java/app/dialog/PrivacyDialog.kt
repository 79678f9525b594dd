/*
 * A privacy consent dialog. Its message carries two clickable spans that open the service
 * agreement and the privacy policy, and its agree and refuse buttons dismiss the dialog and call
 * PrivacyListener. Back and outside taps are disabled, so the user must pick a button. openUrl
 * decides where a link opens from the app channel: matching channels open the in-app
 * PrivacyActivity with title and url extras, and the others go to an external ACTION_VIEW handler.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.sign.config.UrlConfig
import app.system.AppUtil
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.ui.privacy.PrivacyActivity

class PrivacyDialog(
    context: Context,
    private val listener: PrivacyListener
) : Dialog(context, R.style.LoadingDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_alert_two_button)

        val message = findViewById<TextView>(R.id.tv_message)!!

        // Each span is placed at the first occurrence of its phrase in the full message. For
        // example, a phrase found at index 10 with length 6 spans 10 to 16. If the phrase is
        // missing, indexOf returns -1 and setSpan throws.
        val agreementText = context.getString(R.string.text_privacy_message)
        val color = ContextCompat.getColor(context, R.color.main_color)
        val style = SpannableString(agreementText)
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(context.getString(R.string.text_user_service_agreement), UrlConfig.userServerUrl())
            }

            // Draws the link text in main_color on a transparent background with no underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 去下划线
                ds.color = color
                ds.drawableState = null
                ds.bgColor = Color.TRANSPARENT
            }
        }, agreementText.indexOf(context.getString(R.string.text_service_protocol)), agreementText.indexOf(context.getString(R.string.text_service_protocol)) + context.getString(R.string.text_service_protocol).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(context.getString(R.string.text_user_privacy_policy), UrlConfig.privacyPolicyDetailUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 去下划线
                ds.color = color
                ds.drawableState = null
                ds.bgColor = Color.TRANSPARENT
            }
        }, agreementText.indexOf(context.getString(R.string.text_privacy_policy)), agreementText.indexOf(context.getString(R.string.text_privacy_policy)) + context.getString(R.string.text_privacy_policy).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is required for ClickableSpan clicks to fire. The transparent
        // highlight hides the press highlight.
        message.highlightColor = Color.TRANSPARENT
        message.movementMethod = LinkMovementMethod.getInstance()
        message.text = style

        // 确认按钮
        val positive = findViewById<TextView>(R.id.positive_text)!!
        positive.setOnClickListener { onPositiveClick(it) }
        // 取消按钮
        val negative = findViewById<TextView>(R.id.negative_text)!!
        negative.setOnClickListener { onNegativeClick(it) }

        // 无法取消弹出框
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun onPositiveClick(view: View) {
        dismiss()
        listener.onAgree()
    }

    private fun onNegativeClick(view: View) {
        dismiss()
        listener.onRefuse()
    }

    /**
     * The channel checks are case-sensitive substring matches, so "QQ" must appear in upper case.
     * Any match opens PrivacyActivity. Otherwise the URL goes to an external viewer in a new task.
     */
    fun openUrl(title: String, url: String) {
        val channel = AppUtil.getChannel(context)
        if (channel.contains("baidu") || channel.contains("meitushop") || channel.contains("oppo") || channel.contains("vivo") || channel.contains("QQ") || channel.contains("zhy")) {
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        } else {
            // If no app can open the URL, the exception is swallowed and the tap does nothing.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    interface PrivacyListener {
        fun onRefuse()
        fun onAgree()
    }
}
