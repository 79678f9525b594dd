/*
 * Fragment that acts as its own view in the material panel MVP contract, with its presenter
 * supplied through createPresenter.
 */
package com.renvozo.camera.ui

import com.renvozo.camera.base.IMaterialPanelContact
import com.renvozo.mvp.base.view.MvpBaseFragment

class MaterialPanelFragment : MvpBaseFragment<IMaterialPanelContact.IMaterialPanelView,IMaterialPanelContact.AbsMaterialPanelPresenter<IMaterialPanelContact.IMaterialPanelView>>(),IMaterialPanelContact.IMaterialPanelView {

    override fun createPresenter(): IMaterialPanelContact.AbsMaterialPanelPresenter<IMaterialPanelContact.IMaterialPanelView> {
        TODO("Not yet implemented")
    }
}
