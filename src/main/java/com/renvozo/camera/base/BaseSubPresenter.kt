/*
 * Holds a reference to its main presenter, set by attachMainPresenter and cleared in detachView.
 * As a result, mainPresenter is null before attaching and after detaching.
 */
package com.renvozo.camera.base

import mvp.contract.MvpPresenter
import mvp.contract.MvpView

abstract class BaseSubPresenter<V : MvpView, T : IMainPresenterSlice> : MvpPresenter<V>() {

    private var mMainPresenter: T? = null

    fun attachMainPresenter(presenter: T) {
        mMainPresenter = presenter
    }

    override fun detachView() {
        super.detachView()
        mMainPresenter = null
    }

    val mainPresenter: T?
        get() = mMainPresenter
}
