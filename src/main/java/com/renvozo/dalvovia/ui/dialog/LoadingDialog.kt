/*
 * Shows one app-wide loading dialog at a time, tracked by the companion's instance field. show()
 * returns null if the activity is finishing or a dialog is already tracked; otherwise it creates
 * the dialog, stores an optional task and commits it with state loss allowed. Once the view
 * exists, the task runs on the IO dispatcher, and the dialog dismisses itself on Main when the
 * task returns. dismissDialog() clears instance, and a dialog whose view appears after that closes
 * itself at once; onDestroy of the tracked dialog also clears instance.
 */
package com.renvozo.dalvovia.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.system.log.AppLogger

/**
 * 全局可用的 loading 弹窗
 */
class LoadingDialog: BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless window styled by the LoadingDialog theme; the window background is made
        // transparent later, in onViewCreated.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_loading_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the tracked dialog clears the static reference, so destroying a stale copy cannot
        // release a newer dialog that show() created.
        if (instance === this) {
            dismissDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A dialog created while nothing is tracked, such as a copy recreated by the fragment
        // manager after instance was cleared, is made cancelable.
        if (instance == null) {
            isCancelable = true
        }

        // 处理透明背景
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // 在后台线程执行任务，完成后回到主线程关闭弹窗
        pendingTask?.let {
            // Runs in the fragment's lifecycleScope, so the coroutine is cancelled if the fragment
            // is destroyed first; when the task finishes, the dismiss leads to onDestroy, which
            // calls dismissDialog() and clears instance.
            lifecycleScope.launch(Dispatchers.IO) {
                it.run()
                withContext(Dispatchers.Main) {
                    dismissAllowingStateLoss()
                }
            }
        }

        // If dismissDialog() ran before the view existed, or this is a restored copy, instance no
        // longer points at this dialog, so it closes itself at once.
        if (instance !== this) {
            dismissAllowingStateLoss()
        }

    }

    companion object {
        /**
         * 当前 Dialog 的静态实例
         */
        private var instance: LoadingDialog? = null

        /**
         * 如果 Dialog 显示则关闭并释放其内存
         */
        fun dismissDialog() {
            try {
                // Dismisses before releasing the reference; any exception is logged rather than
                // passed to the caller.
                instance?.dismissAllowingStateLoss()
                instance = null
            } catch (ex: Exception) {
                AppLogger.error("LoadingDialog", "dismissDialog: ", ex)
            }

        }

        /**
         * 显示 Dialog
         * @param activity 当前 Activity
         * @param runnable 需要执行的任务 Runnable
         */
        fun show(activity: FragmentActivity, forceShow:Boolean = false, runnable: Runnable? = null): LoadingDialog? {

            if (activity.isFinishing || activity.isDestroyed) {
                return null
            }


            // A second call while a dialog is tracked returns null, and its runnable is never run.
            if (instance != null) {
                return null
            }

            instance = LoadingDialog()

            instance?.run {
                // Stays non-cancelable while tracked, so the user cannot close it before the task
                // ends.
                isCancelable = false
                pendingTask = runnable
                val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                fragmentTransaction.add(this, "LoadingDialog")
                // Allowing state loss lets show() be called even after the activity has saved its
                // state.
                fragmentTransaction.commitAllowingStateLoss()
            }

            return instance
        }
    }
    /**
     * Set only by show() before the transaction is committed, and read once in onViewCreated.
     */
    private var pendingTask: Runnable? = null
}
