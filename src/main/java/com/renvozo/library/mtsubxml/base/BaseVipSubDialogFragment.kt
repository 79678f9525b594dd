/*
 * Base dialog fragment for the subscription screens: it applies a fixed dialog style, builds a
 * full-screen, bottom-anchored window with no title, and can swap in a theme taken from the
 * arguments. Subclasses supply their layout through createContentView, which receives an inflater
 * already wrapped in that theme.
 */
package com.renvozo.library.mtsubxml.base

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.AnyRes
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.BaseDialogFragment

/**
 * 会员订阅页面的基类对话框
 *
 * @see com.renvozo.library.mtsubxml.base.dialog.BaseDialogFragment
 *
 */
open class BaseVipSubDialogFragment : BaseDialogFragment() {
    /**
     * Stays ID_NULL unless key_theme holds a valid id, and only onCreateView changes it.
     */
    var themeResId = Resources.ID_NULL
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.talnenix_ModularVip__BaseDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            this.window?.apply {
                attributes?.let {
                    it.width = WindowManager.LayoutParams.MATCH_PARENT
                    it.height = WindowManager.LayoutParams.MATCH_PARENT
                    it.gravity = Gravity.BOTTOM
                    window?.attributes = it
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        var mInflater = inflater
        // A missing key yields 0 from getInt, which fails the check below and keeps the plain
        // inflater.
        arguments?.getInt("key_theme")?.let {
            if (isValidThemeRes(it)) {
                themeResId = it
                mInflater = inflater.cloneInContext(ContextThemeWrapper(activity, it))
            }
        }
        return createContentView(mInflater, container, savedInstanceState)
    }

    fun isValidThemeRes(@AnyRes resId: Int): Boolean {
        // Requires a nonzero package byte and a nonzero type byte: for example, 0x7f0b0001 passes,
        // while 0 and -1 fail.
        return resId != -1 && resId and -0x1000000 != 0 && resId and 0x00ff0000 != 0
    }

    open fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = null
}
