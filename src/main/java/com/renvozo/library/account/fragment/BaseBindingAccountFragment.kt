/*
 * Inflates a data-binding layout for an account fragment, with the layout chosen by subclasses
 * through getLayoutId.
 */
package com.renvozo.library.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseBindingAccountFragment<T : ViewDataBinding> : MeltaZaBaseFragment() {
    protected lateinit var dataBinding: T
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = getLayoutId()
        // A layout id of 0 returns no view and leaves dataBinding uninitialized, so subclasses
        // must not touch it in that case.
        if (layoutId == 0) {
            return null
        }
        // Passes false for attachToParent because the fragment's container adds the returned root
        // view itself.
        dataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        return dataBinding.root
    }
}
