/*
 * Declares marker view and slice types and a sub-presenter base for a material panel, with no
 * methods.
 */
package com.renvozo.camera.base

import mvp.contract.MvpView

interface IMaterialPanelContact {

    interface IMaterialPanelView : MvpView

    interface IMaterialPanelSlice : IMainPresenterSlice

    abstract class AbsMaterialPanelPresenter<V : IMaterialPanelView> : BaseSubPresenter<V, IMaterialPanelSlice>()
}
