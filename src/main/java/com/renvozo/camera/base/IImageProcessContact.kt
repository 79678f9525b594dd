/*
 * Declares the image-processing contract. The view shows a no-face dialog, clears cached images
 * and refreshes the result bitmap. The presenter takes either an input bitmap with optional
 * TextureParams or a gallery Uri, and handles back and confirm. The slice interface is all the
 * presenter sees of its main presenter.
 */
package com.renvozo.camera.base

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.camera.core.CameraHub
import g.p.g.p.t.buffer.TextureParams
import mvp.contract.MvpView

interface IImageProcessContact {

    interface IImageProcessView : MvpView {

        fun showNoFaceDialog()

        fun clearImageViewCache()

        fun refreshResultIv(bitmap: Bitmap)

    }

    /**
     * BaseSubPresenter types mainPresenter as this interface, so image-process sub-presenters
     * reach the main presenter only through these members.
     */
    interface IImageProcessSlice : IMainPresenterSlice {

        fun getCameraHub(): CameraHub?

        fun showImageProcessFragment()

        fun backImageProcessView()

        fun uploadResult()

        fun dump()

        fun getTakePicMode(): Boolean

    }

    abstract class AbsImageProcessPresenter<T : MvpView> : BaseSubPresenter<T, IImageProcessSlice>() {

        abstract fun getInputBitmap(): Bitmap?

        abstract fun setInputBitmap(bitmap: Bitmap, textureParams: TextureParams?)

        abstract fun clickBack()

        abstract fun clickConfirm(context: Context?)

        abstract fun onHiddenChanged(hidden: Boolean)

        abstract fun initImageHub(savedInstanceState: Bundle?, fragment: Fragment)

        abstract fun dump()

        abstract fun getTakePicMode(): Boolean

        abstract fun showGalleryImage(uri: Uri?) // 相册

    }
}
