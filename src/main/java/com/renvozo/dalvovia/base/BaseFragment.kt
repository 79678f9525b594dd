/*
 * Fragment base that inflates a data-binding layout from getLayoutId in onCreateView and runs
 * initView once the view exists. It calls loadData only on the first onResume. A view cache keyed
 * by Int is cleared whenever the view is destroyed.
 */
package com.renvozo.dalvovia.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseFragment<T : ViewDataBinding> : Fragment() {

    lateinit var binding: T

    var initialized = false

    abstract fun getLayoutId(): Int

    abstract fun loadData()

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set binding, so the binding is ready.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // This class never resets initialized. When the view is recreated, initView runs again but
        // loadData does not.
        if (!initialized) {
            loadData()
            initialized = true
        }
    }

    private val views: MutableMap<Int, View> = mutableMapOf()

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
