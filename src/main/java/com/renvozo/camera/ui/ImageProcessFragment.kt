/*
 * Shows a processed capture result with cancel and confirm controls, and forwards each user action
 * to an ImageProcessPresenter built in createPresenter. onCreate hands the saved state and this
 * view to the presenter, onCreateView inflates the layout and binds the views, and the presenter
 * later pushes bitmaps back through refreshResultIv. A one-shot layout listener splits the screen
 * height between the image frame and the bottom bar. The same onClick handles both the fragment's
 * buttons and the confirm button of the no-face dialog, which sends the user back.
 */
package com.renvozo.camera.ui

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.renvozo.camera.R
import com.renvozo.camera.base.IImageProcessContact
import com.renvozo.mvp.base.view.MvpBaseFragment

import app.startup.InitState
import app.camera.ImageProcessPresenter
import sdk.core.util.view.display.DensityUtils

class ImageProcessFragment : MvpBaseFragment<IImageProcessContact.IImageProcessView, IImageProcessContact.AbsImageProcessPresenter<IImageProcessContact.IImageProcessView>>(), IImageProcessContact.IImageProcessView, View.OnClickListener {

    private lateinit var mResultIv: ImageView
    private lateinit var mCancelIv: ImageView
    private lateinit var mConfirmIv: ImageView

    private lateinit var mBottomContainer: ConstraintLayout
    private lateinit var mFlContainer: FrameLayout

    /**
     * Holds the most recent dialog from showNoFaceDialog so the btn_ok branch of onClick can
     * dismiss it; stays null until that dialog is first shown.
     */
    private var noFaceDialog: AlertDialog? = null

    override fun createPresenter(): IImageProcessContact.AbsImageProcessPresenter<IImageProcessContact.IImageProcessView> {
        return ImageProcessPresenter()
    }

    override fun clearImageViewCache() {
        // Drops the view's reference to the current bitmap without touching the presenter.
        mResultIv.setImageBitmap(null)
    }

    fun initView(rootView: View) {
        mResultIv = rootView.findViewById(R.id.iv_result)
        mCancelIv = rootView.findViewById(R.id.iv_result_cancel)
        mConfirmIv = rootView.findViewById(R.id.iv_result_ok)
        mBottomContainer = rootView.findViewById(R.id.container_bottom)
        mFlContainer = rootView.findViewById(R.id.fl_container)

        mCancelIv.setOnClickListener(this)
        mConfirmIv.setOnClickListener(this)

        // The dump button is made visible and wired only when startup has finished; otherwise it
        // keeps the visibility set in the layout.
        if (InitState.instance.initialized) {
            //展示 Dump 按钮
            rootView.findViewById<TextView>(R.id.btn_dump).apply {
                visibility = View.VISIBLE
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        presenter.dump()
                    }
                })
            }
        }

        //根据屏幕尺寸计算底部操作区与图片区域的高度
        mFlContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Treats the preview as 4:3 against the screen width, e.g. width 1080 gives 1440.
                val previewHeight = DensityUtils.getScreenWidth() * 4 / 3
                val topBarHeight = DensityUtils.dp2pxFloat(44F)
                val bottomHeight: Number =
                        if (DensityUtils.getScreenHeight() - topBarHeight - previewHeight >= DensityUtils.dp2px(134F)) {
                            DensityUtils.getScreenHeight() - previewHeight - topBarHeight
                        } else {
                            mFlContainer.layoutParams.height = (DensityUtils.getScreenHeight() - DensityUtils.dp2px(134F) - topBarHeight).toInt()
                            DensityUtils.dp2px(134F)
                        }
                mBottomContainer.layoutParams.height = bottomHeight.toInt()
                // Removing the listener makes the sizing run once, on the first layout pass,
                // rather than on every later pass.
                mFlContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id = view?.id
        when {
            id == R.id.iv_result_cancel -> {
                presenter.clickBack()
            }
            id == R.id.iv_result_ok -> {
                presenter.clickConfirm(context)
            }
            // btn_ok lives in the dialog layout; showNoFaceDialog registers this fragment as its
            // listener.
            id == R.id.btn_ok -> {
                noFaceDialog?.dismiss()
                presenter.clickBack()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter receives the saved state and this view before the base class's onCreate
        // runs.
        presenter.initImageHub(savedInstanceState, this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.mtz_fragment_iamge_process, container, false)
        // The lateinit views are assigned only here, so refreshResultIv or clearImageViewCache
        // called before onCreateView would throw UninitializedPropertyAccessException.
        initView(rootView)
        return rootView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        presenter.onHiddenChanged(hidden)
    }

    override fun refreshResultIv(bitmap: Bitmap) {
        mResultIv.setImageBitmap(bitmap)
    }

    override fun showNoFaceDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.mtz_custom_dialog_layout, null)
        val confirmBtn = view.findViewById<TextView>(R.id.btn_ok)
        confirmBtn.setOnClickListener(this)

        val builder = AlertDialog.Builder(activity)
        builder.setView(view)
        // With both cancel paths disabled, btn_ok is the only way out of the dialog, and it leads
        // back through clickBack.
        builder.setCancelable(false)

        noFaceDialog = builder.create()
        noFaceDialog?.apply {
            setCanceledOnTouchOutside(false)
            show()

            val window = window
            val params = window?.attributes
            // The dialog takes 82% of the screen width, e.g. 1080 * 0.82 = 885.6, truncated to
            // 885; the transparent window background leaves the custom layout's own background
            // visible.
            params?.width = (DensityUtils.getScreenWidth() * 0.82).toInt()
            window?.attributes = params
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
