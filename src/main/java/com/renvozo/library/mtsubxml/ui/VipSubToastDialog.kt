/*
 * Shows a short message in a dialog fragment that closes itself after three seconds, or earlier
 * when its layout is tapped. The two-argument constructor takes the theme and message. show
 * launches a main-scope coroutine that waits 3000 ms and then dismisses with state loss allowed,
 * and onDestroy cancels that coroutine. With the no-argument constructor, the message stays empty.
 */
package com.renvozo.library.mtsubxml.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.subscription.base.coroutine.CoroutineDispatchers
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VipSubToastDialog : BaseVipSubDialogFragment {
    constructor() : super()
    constructor(theme: Int, message: String) : super() {
        val arg = Bundle()
        // The theme goes into the arguments bundle under key_theme, while the message is kept only
        // in a field.
        arg.putInt("key_theme", theme)
        this.message = message
        arguments = arg
        isCancelable = true
    }

    private var dismissJob: Job? = null
    private var message = ""
    private val handler = Handler(Looper.getMainLooper())
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.talnenix_vip__dialog_fragment_toast, container, false)
    }

    fun showToast(activity: FragmentActivity) {
        this.show(activity.supportFragmentManager, "VipSubToastDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.talnenix_ModularVip__Dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissJob?.cancel()
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.toast).text = message
        // A tap anywhere on the root layout dismisses the dialog early, and the pending timer job
        // is then cancelled in onDestroy.
        view.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
            dismiss()
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // The timer starts after super.show has queued the fragment. dismissAllowingStateLoss lets
        // it close even if the host has already saved its state by the time the 3000 ms delay
        // ends.
        dismissJob = CoroutineDispatchers.mainScope().launch {
            delay(3000)
            this@VipSubToastDialog.dismissAllowingStateLoss()
        }
    }
}
