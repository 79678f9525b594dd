/*
 * Links a sub-presenter and a main presenter to each other in both directions.
 */
package app.prefs

import com.renvozo.camera.base.BaseMainPresenter
import com.renvozo.camera.base.BaseSubPresenter
import com.renvozo.camera.base.IMainPresenterSlice
import mvp.contract.MvpPresenter

object PresenterBinder {

    /**
     * 将子 presenter 与主 presenter 互相绑定
     */
    fun bindPresenters(presenter: BaseMainPresenter<*>, subPresenter: MvpPresenter<*>) {
        // The cast throws ClassCastException unless the object is a BaseSubPresenter; its type
        // arguments are erased and so are not checked here.
        @Suppress("UNCHECKED_CAST")
        val subPresenter = subPresenter as BaseSubPresenter<*, IMainPresenterSlice>
        presenter.attachSubPresenter(subPresenter)
        subPresenter.attachMainPresenter(presenter)
    }
}
