/*
 * A confirm dialog that shows the title and message the caller supplies. Each button dismisses the
 * dialog and then calls ConfirmListener. Views are looked up in onCreate, so the texts are applied
 * when the dialog is first created.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvozo.dalvovia.R

class ConfirmDialog(
    context: Context,
    private val titleText: String,
    private val messageText: String,
    private val listener: ConfirmListener
) : Dialog(context, R.style.LoadingDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_confirm)
        val title = findViewById<TextView>(R.id.tv_title)!!
        val message = findViewById<TextView>(R.id.tv_message)!!

        title.text = titleText
        message.text = messageText

        val positive = findViewById<TextView>(R.id.positive_text)!!
        positive.setOnClickListener { onPositiveClick(it) }

        val negative = findViewById<TextView>(R.id.negative_text)!!
        negative.setOnClickListener { onNegativeClick(it) }

        // A tap outside cancels the dialog without calling either listener method.
        setCanceledOnTouchOutside(true)
    }

    /**
     * The dialog is dismissed first, so it is already closing when onConfirm runs.
     */
    private fun onPositiveClick(view: View) {
        dismiss()
        listener.onConfirm()
    }

    private fun onNegativeClick(view: View) {
        dismiss()
        listener.onCancelClick()
    }

    interface ConfirmListener {
        fun onConfirm()
        fun onCancelClick()
    }
}
