/*
 * Runs the camera screen's top bar: close, flash toggle, self-timer selector, an optional dump
 * button and a title, with each action delegated to a CameraTopUiPresenter. Flash state is read
 * from the presenter, cached in flashMode and mirrored in the flash icon. The cache is pushed back
 * to the presenter when the first camera frame arrives. The timer choice lives in a lazily built
 * popup whose radio buttons set a delay of 0, 3 or 7 seconds, and viewCreated holds back icon
 * updates until onViewCreated has run.
 */
package com.renvozo.camera.ui

import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvozo.camera.R
import com.renvozo.camera.base.ICameraTopUiContact
import com.renvozo.mvp.base.view.MvpBaseFragment

import app.startup.InitState
import app.camera.CameraTopUiPresenter
import app.sdk.camera.util.DirectController
import app.webview.media.MainThreadUtil
import app.sdk.common.view.display.DensityUtils

class CameraTopUiFragment :
    MvpBaseFragment<ICameraTopUiContact.ICameraTopUIView, ICameraTopUiContact.AbsCameraTopUiPresenter>(),
    ICameraTopUiContact.ICameraTopUIView, View.OnClickListener {

    private lateinit var mRootView: ViewGroup

    private lateinit var mBtnClose: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mBtnFlash: ImageView
    private lateinit var mBtnDelayCamera: ImageView
    private lateinit var mBtnDump: TextView

    private var delayRadioGroup: RadioGroup? = null
    /**
     * Built on the first showDelayPopup call and reused afterwards; dismissed after each choice,
     * on camera touches and in onDestroyView.
     */
    private var delayPopup: PopupWindow? = null
    /**
     * Set in onViewCreated; until then applyFlashMode ignores every update.
     */
    private var viewCreated = false
    /**
     * Last flash mode read from or applied to the presenter; null when the presenter reports none.
     */
    private var flashMode: String? = null

    override fun createPresenter(): ICameraTopUiContact.AbsCameraTopUiPresenter {
        return CameraTopUiPresenter()
    }

    private fun applyFlashMode(mode: String?) {
        if (!viewCreated) {
            return
        }

        flashMode = mode
        // Any mode other than OFF, TORCH included, shows the flash-on icon.
        if (mode == Camera.Parameters.FLASH_MODE_OFF) {
            mBtnFlash.setImageResource(R.drawable.mtz_flash_off)
        } else {
            mBtnFlash.setImageResource(R.drawable.mtz_flash_on)
        }
    }

    private fun dismissDelayPopup() {
        delayPopup?.dismiss()
    }

    private fun refreshFlashState() {
        MainThreadUtil.runOnMainThread(Runnable {
            // A null mode hides the button with INVISIBLE, so the bar keeps its spacing.
            val flashModes = presenter.getFlashMode()
            if (flashModes == null) {
                mBtnFlash.visibility = View.INVISIBLE
            } else {
                mBtnFlash.visibility = View.VISIBLE
                applyFlashMode(flashModes)
            }
            // Stored even when null, or when applyFlashMode skipped because the view was not
            // created, so onFirstFrameAvailable always has the latest value.
            flashMode = flashModes
        })
    }

    private fun initViews() {
        mBtnClose = mRootView.findViewById(R.id.btn_close)
        mTvTitle = mRootView.findViewById(R.id.tv_title)
        mBtnFlash = mRootView.findViewById(R.id.btn_flash)
        mBtnDelayCamera = mRootView.findViewById(R.id.btn_delay_camera)
        mBtnDump = mRootView.findViewById(R.id.btn_dump)

        mBtnClose.setOnClickListener(this)
        mBtnFlash.setOnClickListener(this)
        mBtnDelayCamera.setOnClickListener(this)
        mBtnDump.setOnClickListener(this)

        presenter.setPicCorrectMode(true)

        val initState = InitState.instance
        // The dump button is shown only when InitState.initialized is set.
        if (initState.initialized) {
            mBtnDump.visibility = View.VISIBLE
        } else {
            mBtnDump.visibility = View.GONE
        }

        arguments?.let { mTvTitle.text = it.getString(ARG_TITLE) }

        // This runs from onCreateView, before viewCreated is true. If the runnable runs at once,
        // the icon is left for the repeat call in onViewCreated.
        refreshFlashState()
    }

    private fun showDelayPopup() {
        // The popup and its checked-change listener are built once; later calls only show the same
        // popup again.
        if (delayPopup == null) {
            val childLayout = View.inflate(context, R.layout.mtz_layout_delay_camera, null)
            delayPopup = PopupWindow(childLayout)
            delayPopup?.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            delayPopup?.height = RelativeLayout.LayoutParams.WRAP_CONTENT

            delayRadioGroup = childLayout.findViewById(R.id.rg_container)
            // Each choice sends its delay in seconds to the presenter, switches the timer button
            // to the matching icon and closes the popup.
            delayRadioGroup?.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_close -> {
                        DirectController.iLoge(
                            TAG,
                            "check_id_rb_close"
                        )
                        presenter.setDelayTakePicTime(0)
                        mBtnDelayCamera.setImageResource(R.drawable.mtz_delay_time_close)
                        dismissDelayPopup()
                    }
                    R.id.rb_three -> {
                        DirectController.iLoge(
                            TAG,
                            "check_id_rb_three"
                        )
                        presenter.setDelayTakePicTime(3)
                        mBtnDelayCamera.setImageResource(R.drawable.mtz_delay_time_three)
                        dismissDelayPopup()
                    }
                    R.id.rb_seven -> {
                        DirectController.iLoge(
                            TAG,
                            "check_id_rb_seven"
                        )
                        presenter.setDelayTakePicTime(7)
                        mBtnDelayCamera.setImageResource(R.drawable.mtz_delay_time_seven)
                        dismissDelayPopup()
                    }
                }
            }
        }
        // Anchored below the timer button with a 4 dp gap.
        delayPopup?.showAsDropDown(mBtnDelayCamera, 0, DensityUtils.dpToPxInt(4F))
    }

    override fun hideCameraTopUiLayout() {
        // INVISIBLE hides the bar but keeps its space in the parent layout.
        mRootView.visibility = View.INVISIBLE
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.btn_close -> {
                presenter.finishActivity()
            }
            R.id.btn_flash -> {
                // Cycles OFF to ON, and ON or TORCH to OFF; any other mode, or null, leaves the
                // flash unchanged. The icon and cache change only when setFlashMode returns true.
                when {
                    presenter.getFlashMode() == Camera.Parameters.FLASH_MODE_OFF -> if (presenter.setFlashMode(
                            Camera.Parameters.FLASH_MODE_ON
                        )
                    ) {
                        applyFlashMode(Camera.Parameters.FLASH_MODE_ON)
                    }
                    presenter.getFlashMode() == Camera.Parameters.FLASH_MODE_ON
                            || presenter.getFlashMode() == Camera.Parameters.FLASH_MODE_TORCH -> if (presenter.setFlashMode(
                            Camera.Parameters.FLASH_MODE_OFF
                        )
                    ) {
                        applyFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                    }
                }
            }
            R.id.btn_delay_camera -> {
                // Toggles the popup: it is built and shown on the first tap, dismissed if it is
                // showing, and shown again otherwise.
                if (delayPopup == null) {
                    showDelayPopup()
                } else if (delayPopup?.isShowing == true) {
                    dismissDelayPopup()
                } else {
                    showDelayPopup()
                }
            }
            R.id.btn_dump -> {
                presenter.dump()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.mtz_fragment_camera_top_ui, container, false) as ViewGroup
        initViews()
        return mRootView
    }

    override fun onDestroyView() {
        // Dismisses the popup so its window does not stay on screen after the anchor view is gone.
        delayPopup?.dismiss()
        super.onDestroyView()
    }

    override fun onFirstFrameAvailable() {
        // Reapplies the cached mode once frames are available; nothing is sent when no mode is
        // cached.
        flashMode?.let { presenter.setFlashMode(it) }
    }

    override fun onTouchCameraLayout() {
        dismissDelayPopup()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        refreshFlashState()
    }

    override fun resetCameraFlash() {
        // Forces the flash off, then rereads the mode so the icon and cache follow what the
        // presenter now reports.
        presenter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
        refreshFlashState()
    }

    override fun showCameraTopUiLayout() {
        mRootView.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Bundle key for the title that initViews reads from the fragment arguments.
         */
        private const val ARG_TITLE = "title"
        private const val TAG = "CameraTopUiFragment"
    }
}
