/*
 * A two-button dialog whose title, message and both button labels all come from fixed string
 * resources, so only the listener differs between uses. Back and outside taps are disabled. Each
 * button dismisses the dialog and then calls onPositive or onNegative.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvozo.dalvovia.R

class TwoButtonDialog(
    context: Context,
    private val listener: TwoButtonListener
) : Dialog(context, R.style.LoadingDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_alert_two_button)

        val title = findViewById<TextView>(R.id.tv_title)!!
        val message = findViewById<TextView>(R.id.tv_message)!!
        val positive = findViewById<TextView>(R.id.positive_text)!!
        val negative = findViewById<TextView>(R.id.negative_text)!!

        // The texts are set after setContentView, so they replace any text defined in the layout.
        title.text = context.getString(R.string.unlogin_positive_title)
        message.text = context.getString(R.string.unlogin_positive_dialog_title)
        positive.text = context.getString(R.string.btn_continue)
        negative.text = context.getString(R.string.main_login_switch)

        positive.setOnClickListener { onPositiveClick(it) }

        negative.setOnClickListener { onNegativeClick(it) }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }


    private fun onPositiveClick(view: View) {
        dismiss()
        listener.onPositive()
    }

    private fun onNegativeClick(view: View) {
        dismiss()
        listener.onNegative()
    }

    interface TwoButtonListener {
        fun onPositive()
        fun onNegative()
    }

}
