/*
 * AlertDialog that shows, cancels and dismisses only while its context is a live Activity, and
 * only shows on the main thread. On show it registers itself as a lifecycle observer of an
 * AppCompatActivity so that the activity's ON_DESTROY closes it. Cancel and dismiss remove that
 * observer first. Exceptions from the framework calls are printed rather than thrown.
 */
package com.renvozo.dalvovia.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.core.util.LogUtils
import java.lang.ref.WeakReference

/**
 * 重写Dialog以监听Activity状态
 */
open class BaseDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId), LifecycleObserver {

    /**
     * Held weakly; once the context has been collected, show, cancel, dismiss and onDestroy only
     * log and return.
     */
    private var contextRef: WeakReference<Context?>? = null
    private val tag = "BaseDialog"

    init {
        contextRef = WeakReference(context)
    }

    override fun show() {
        val context = contextRef?.get() ?: let {
            LogUtils.error(tag, "mContextRef == null is true")
            return
        }
        if (context !is Activity) {
            LogUtils.error(tag, "mContext is not activity! ${context.javaClass.name}")
            return
        }
        val activity: Activity = context
        if (activity.isFinishing || activity.isDestroyed) {
            LogUtils.error(tag, "show is invalid, activity is abnormal")
            return
        }
        // myLooper is null on a thread without a looper, so this rejects both that case and any
        // looper that is not the main one.
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error(tag, "show is invalid, no in UI thread")
            return
        }
        // Only AppCompatActivity exposes a lifecycle here; with a plain Activity the dialog still
        // shows but is not closed automatically on destroy.
        if (activity is AppCompatActivity) {
            activity.lifecycle.addObserver(this)
        }
        // Any exception from the platform show is printed and swallowed, so callers never see a
        // failed show.
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun cancel() {
        try {
            val context = contextRef?.get() ?: let {
                LogUtils.error(tag, "mContextRef == null is true")
                return
            }
            if (context !is Activity) {
                LogUtils.error(tag, "mContext is not activity! ${context.javaClass.name}")
                return
            }
            val activity: Activity = context
            // When the activity is finishing or destroyed, cancel returns without removing the
            // observer or closing the dialog.
            if (activity.isFinishing || activity.isDestroyed) {
                LogUtils.error(tag, "show is invalid, activity is abnormal")
                return
            }
            // The observer is removed before closing so a later ON_DESTROY does not try to dismiss
            // again.
            if (activity is AppCompatActivity) {
                activity.lifecycle.removeObserver(this)
            }
            // The isShowing check makes cancelling a dialog that is not visible a no-op.
            if (isShowing) super.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            val context = contextRef?.get() ?: let {
                LogUtils.error(tag, "mContextRef == null is true")
                return
            }
            if (context !is Activity) {
                LogUtils.error(tag, "mContext is not activity! ${context.javaClass.name}")
                return
            }
            val activity: Activity = context
            if (activity.isFinishing || activity.isDestroyed) {
                LogUtils.error(tag, "show is invalid, activity is abnormal")
                return
            }
            if (activity is AppCompatActivity) {
                activity.lifecycle.removeObserver(this)
            }
            // As with cancel, dismissing a dialog that is not showing does nothing beyond removing
            // the observer.
            if (isShowing) super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        try {
            // This calls super.dismiss directly, so the close skips the overridden dismiss and its
            // activity-state checks.
            if (isShowing) super.dismiss()
            val context = contextRef?.get() ?: let {
                LogUtils.error(tag, "mContextRef == null is true")
                return
            }
            // The context itself is tested here, with no Activity or finishing check, so the
            // observer is removed whenever the reference is still alive.
            if (context is AppCompatActivity) {
                context.lifecycle.removeObserver(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
