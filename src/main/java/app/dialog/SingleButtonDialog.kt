/*
 * A one-button alert. The title, message and OK views are looked up in onCreate and stored in
 * lateinit fields. The setters write into those fields, and OK only calls
 * SingleButtonListener.onOk.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvozo.dalvovia.R

class SingleButtonDialog(
    context: Context,
    private val listener: SingleButtonListener
) :
    Dialog(context, R.style.LoadingDialog) {

    lateinit var mTvTitle: TextView
    lateinit var mTvMessage: TextView
    lateinit var mTvOk: TextView

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert_single_button)

        mTvTitle = findViewById<TextView>(R.id.tv_title)!!
        mTvMessage = findViewById<TextView>(R.id.tv_message)!!
        mTvOk = findViewById<TextView>(R.id.tv_ok)!!

        mTvOk.setOnClickListener {
            onOkClick(it)
        }
    }


    /**
     * This overloads Dialog.setTitle for String arguments. Like the other setters, it needs
     * onCreate to have run; called before the first show it throws
     * UninitializedPropertyAccessException.
     */
    fun setTitle(title: String) {
        mTvTitle.text = title
    }

    fun setMessage(message: String) {
        mTvMessage.text = message
    }

    fun setOkText(ok: String) {
        mTvOk.text = ok
    }

    /**
     * The dialog does not dismiss itself here, so it stays open unless onOk closes it.
     */
    private fun onOkClick(view: View) {
        listener.onOk()
    }


    interface SingleButtonListener {
        fun onOk()
    }

}
