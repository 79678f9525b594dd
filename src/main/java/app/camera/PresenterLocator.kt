/*
 * Finds sibling sub-presenters: each function asks the given main presenter for a sub-presenter by
 * class and casts it to the contract type. Results are nullable, and callers chain on them with ?.
 */
package app.camera

import com.renvozo.camera.base.BaseMainPresenter
import com.renvozo.camera.base.ICameraContact
import com.renvozo.camera.base.ICameraTopUiContact
import com.renvozo.camera.base.IImageProcessContact

object PresenterLocator {

    fun getCameraPresenter(presenter: BaseMainPresenter<*>) : ICameraContact.AbsCameraPresenter? {
        return presenter.getSubPresenter(CameraPresenter::class.java) as ICameraContact.AbsCameraPresenter?
    }

    fun getCameraTopUiPresenter(presenter: BaseMainPresenter<*>) : ICameraTopUiContact.AbsCameraTopUiPresenter? {
        return presenter.getSubPresenter(CameraTopUiPresenter::class.java) as ICameraTopUiContact.AbsCameraTopUiPresenter?
    }

    fun getImageProcessPresenter(presenter: BaseMainPresenter<*>) : IImageProcessContact.AbsImageProcessPresenter<*>? {
        // Keys the lookup on the abstract base class, while the other two functions use concrete
        // classes.
        return presenter.getSubPresenter(IImageProcessContact.AbsImageProcessPresenter::class.java) as IImageProcessContact.AbsImageProcessPresenter<*>?
    }

}
