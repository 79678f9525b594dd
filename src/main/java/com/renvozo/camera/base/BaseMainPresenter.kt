/*
 * Keeps a registry of sub-presenters keyed by their class's canonical name, so callers can look
 * them up by type. The registry is emptied when the view detaches.
 */
package com.renvozo.camera.base

import mvp.contract.MvpPresenter
import mvp.contract.MvpView
import java.util.HashMap

abstract class BaseMainPresenter<V : MvpView> : MvpPresenter<V>(), IMainPresenterSlice {
    private val mSubPresenterMap = HashMap<String, Any>()

    fun attachSubPresenter(presenter: BaseSubPresenter<*, *>) {
        // The key is the class name, so registering a second presenter of the same class replaces
        // the first.
        mSubPresenterMap[presenter::class.java.canonicalName] = presenter
    }

    override fun detachView() {
        super.detachView()
        mSubPresenterMap.clear()
    }

    /**
     * An exact name match wins. Otherwise the loop keeps overwriting result, so among several
     * assignable presenters the last one in HashMap iteration order is returned.
     */
    fun <T> getSubPresenter(clazz: Class<*>): T? {
        var result = mSubPresenterMap[clazz.canonicalName]
        if (result == null) {
            // No exact match: take a registered presenter assignable to the requested type
            mSubPresenterMap.forEach {
                if (clazz.isAssignableFrom(it.value::class.java)) {
                    result = it.value
                }
            }
        }
        return result as? T
    }
}
