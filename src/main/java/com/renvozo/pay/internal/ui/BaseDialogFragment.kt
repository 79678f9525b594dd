/*
 * Base for payment dialogs. Only one dialog per tag is shown at a time, and DebugSwitch is
 * switched on when a dialog is added and off when dismiss() is called.
 */
package com.renvozo.pay.internal.ui

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.pay.errors.EventPoster
import app.state.holder.DebugSwitch
import com.renvozo.pay.event.PayResultEvent

open class BaseDialogFragment : DialogFragment() {
    override fun dismiss() {
        // State loss is allowed, so dismissing after the host saved its state does not throw.
        dismissAllowingStateLoss()
        DebugSwitch.setEnabled(false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // 同 tag 的弹框仍在显示时不再重复添加，只回传结果事件
        val fragmentByTag = manager.findFragmentByTag(tag)
        // A fragment found by tag counts only if it is still added.
        val dismissPrevious = fragmentByTag != null && manager.findFragmentByTag(tag)?.isAdded ?: false
        if (dismissPrevious) {
            // The new dialog is dropped, and callers learn this through the event.
            EventPoster.postEvent(PayResultEvent(21, "上次支付弹框未关闭", 103))
        } else {
            DebugSwitch.setEnabled(true)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // Commits even after state is saved; the transaction may be lost if the host is
            // restored.
            ft.commitAllowingStateLoss()
        }
    }
}
