package com.renvozo.dalvovia.base

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseBindingActivity<T : ViewDataBinding> : BaseActivity() {

    lateinit var binding: T

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs only after binding is assigned, so subclasses can use the binding there.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding after the Activity's own teardown.
        binding.unbind()
    }

}
