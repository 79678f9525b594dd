/*
 * Shows a non-cancelable loading dialog that dismisses itself after a timeout. The secondary
 * constructor stores the theme in the arguments. show starts a Timer whose task calls dismiss
 * after 30 s when AppConfig.isForeign() is true and after 6 s otherwise. dismiss and onDestroy
 * both cancel and clear the timer.
 */
package com.renvozo.library.mtsubxml.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import java.util.Timer
import java.util.TimerTask

internal class VipSubLoadingDialog() : BaseVipSubDialogFragment() {

    private var timer: Timer? = null

    private var timerTask: TimerTask? = null
    private var showDelayMillis: Long = 6000 // 6s后超时关闭
    private var timeoutMillis: Long = 30000 // 30s后超时关闭

    private fun initData(theme: Int) {
        val args = Bundle().apply {
            putInt("key_theme", theme)
        }
        arguments = args
        // Back presses and outside taps cannot close the dialog, so only dismiss or the timer ends
        // it.
        isCancelable = false
    }

    constructor(theme: Int) : this() {
        initData(theme)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.talnenix_vip__dialog_fragment_loading, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.talnenix_ModularVip__Dialog)
    }

    override fun dismiss() {
        super.dismiss()
        timer?.cancel()
        timer = null
        timerTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timer = null
        timerTask = null
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        val isForeign = AppConfig.isForeign()
        val delay = if (isForeign) timeoutMillis else showDelayMillis
        // A timer is created only when none exists, so a second show on the same instance before
        // dismiss does not schedule another timeout.
        if (timer == null)
            timer = Timer().also {
                timerTask = object : TimerTask() {
                    override fun run() {
                        dismiss()
                    }
                }
                it.schedule(timerTask, delay)
            }
    }

}
