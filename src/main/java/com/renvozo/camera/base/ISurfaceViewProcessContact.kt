/*
 * Declares marker view and slice types and a sub-presenter base for surface view processing, with
 * no methods.
 */
package com.renvozo.camera.base

import mvp.contract.MvpView

interface ISurfaceViewProcessContact {

    interface ISurfaceViewProcessView : MvpView

    interface ISurfaceViewProcessSlice : IMainPresenterSlice

    abstract class AbsSurfaceViewProcessPresenter<T : MvpView>
        : BaseSubPresenter<T, ISurfaceViewProcessSlice>()
}
