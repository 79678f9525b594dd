/*
 * Shows the camera screen's overlays and forwards lifecycle events to a CameraPresenter, which
 * calls back into the view methods here. A self-timer countdown posts a runnable on a main-looper
 * handler once per second. Each tick swaps a count image and plays a sound, and the last tick asks
 * the presenter to take the picture. A one-time tips animation and the no-face tip share
 * InitState.engineReady: the no-face tip appears only once that flag is set, and the animation
 * sets it when it ends. Callbacks that may arrive off the main thread go through main-thread
 * helpers before they touch views.
 */
package com.renvozo.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvozo.camera.R
import com.renvozo.camera.base.ICameraContact
import com.renvozo.mvp.base.view.MvpBaseFragment

import app.startup.InitState
import app.camera.CameraPresenter
import app.sdk.camera.util.DirectController
import app.prefs.SoundPlayer
import app.camera.util2.MainThread2
import app.webview.media.MainThreadUtil
import app.sdk.common.view.display.DensityUtils

class CameraFragment : MvpBaseFragment<ICameraContact.ICameraView, ICameraContact.AbsCameraPresenter>(),
    ICameraContact.ICameraView {

    private lateinit var mRootView: View

    private lateinit var mIvTiming: ImageView
    private lateinit var mTipsView: TextView
    private lateinit var mTipsImageView: ImageView
    private lateinit var mFastPictureAnim: View
    private lateinit var mImageViewCameraBaseline: ImageView

    /**
     * Seconds left in the self-timer; the countdown runnable reads it on each tick and then
     * decrements it, so it ends at -1.
     */
    private var delayTime = 0
    /**
     * Created on the first countdown and reused by later ones; kept in a field so onDestroy can
     * cancel pending ticks.
     */
    private var delayRunnable: Runnable? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Created in onViewCreated; while it is null, countdown ticks play no sound.
     */
    private var captureHelper: SoundPlayer? = null
    /**
     * Indexed by delayTime - 1, so it covers countdowns of 1 to 7 seconds; index 0 is the image
     * shown with one second left.
     */
    private val timingDrawables = intArrayOf(
        R.drawable.mtz_time_count_1,
        R.drawable.mtz_time_count_2,
        R.drawable.mtz_time_count_3,
        R.drawable.mtz_time_count_4,
        R.drawable.mtz_time_count_5,
        R.drawable.mtz_time_count_6,
        R.drawable.mtz_time_count_7
    )


    override fun createPresenter(): ICameraContact.AbsCameraPresenter {
        return CameraPresenter()
    }

    private fun initViews() {
        mIvTiming = mRootView.findViewById(R.id.iv_timing)
        mTipsView = mRootView.findViewById(R.id.tv_tips)
        mTipsImageView = mRootView.findViewById(R.id.iv_tips)
        mFastPictureAnim = mRootView.findViewById(R.id.fast_picture_anim)
        mImageViewCameraBaseline = mRootView.findViewById(R.id.camera_baseline)
        // When InitState.enabled is set, the baseline guide is hidden but keeps its space in the
        // layout.
        val initState = InitState.instance
        if (initState.enabled) {
            mImageViewCameraBaseline.visibility = View.INVISIBLE
        }
    }

    override fun hideFaceEmptyTips() {
        MainThread2.runNowOrPost(Runnable {
            if (mTipsView.visibility == View.VISIBLE) {
                // Only the no-face message is cleared, so any other text in the same tip view
                // stays visible.
                if (mTipsView.text == getString(R.string.mtz_text_no_face)) {
                    mTipsView.visibility = View.GONE
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.mtz_fragment_camera, container, false)
        initViews()
        return mRootView
    }

    override fun onDestroy() {
        // Cancels a pending countdown tick before teardown, so the runnable cannot touch views or
        // call presenter.onDelayTakePicture after the fragment is destroyed.
        delayRunnable?.let { handler.removeCallbacks(it) }
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        presenter.onHiddenChanged(hidden)
    }

    override fun onPolaroidCapture() {
        MainThreadUtil.runOnMainThread(Runnable {
            // Starting fully transparent, the overlay fades in over 120 ms as a capture flash and
            // is removed from layout when the fade ends.
            mFastPictureAnim.alpha = 0F
            mFastPictureAnim.visibility = View.VISIBLE
            mFastPictureAnim.animate().alpha(1F).setDuration(120)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mFastPictureAnim.visibility = View.GONE
                    }
                })
        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the ids of the camera container and the focus view in this fragment's layout to
        // the presenter.
        presenter.onCreate(savedInstanceState, R.id.camera_layout, R.id.focus_view)
        captureHelper = SoundPlayer()
    }

    override fun showDelayTakePicAnim(delayTakePicTime: Int) {
        delayTime = delayTakePicTime
        val animA = AnimationUtils.loadAnimation(context, R.anim.mtz_anim_timing_hint)
        // Example for 3 seconds: ticks at 0, 1 and 2 s show count_3, count_2 and count_1, each
        // with a sound. The tick at 3 s sees delayTime 0, hides the image and calls
        // presenter.onDelayTakePicture. delayTime then drops to -1 and nothing is reposted.
        if (null == delayRunnable) {
            delayRunnable = object : Runnable {
                override fun run() {
                    if (delayTime > 0) {
                        DirectController.iLoge(
                            "CameraFragment",
                            "delayTakePicTime=$delayTakePicTime"
                        )
                        if (mIvTiming.visibility != View.VISIBLE)
                            mIvTiming.visibility = View.VISIBLE
                        captureHelper?.play(0)
                        // delayTime - 1 maps the remaining seconds onto the array, so a countdown
                        // needs delayTime between 1 and 7 to stay within timingDrawables.
                        mIvTiming.setImageResource(timingDrawables[delayTime - 1])
                        // Clearing first makes the hint animation restart from the beginning on
                        // every tick.
                        mIvTiming.clearAnimation()
                        mIvTiming.startAnimation(animA)
                        handler.postDelayed(this, 1000)
                    } else if (delayTime == 0) {
                        mIvTiming.clearAnimation()
                        mIvTiming.visibility = View.GONE
                        presenter.onDelayTakePicture()
                    }
                    delayTime--
                }
            }
        }
        // The first tick is posted to the handler rather than run directly, so it runs on a later
        // main-loop turn.
        delayRunnable?.let { handler.post(it) }
    }

    override fun showFaceEmptyTips() {
        MainThread2.runNowOrPost(Runnable {
            // The tip is shown only when the view is hidden and engineReady is set, and showTips
            // sets that flag after its animation finishes.
            if (mTipsView.visibility == View.GONE) {
                val initState = InitState.instance
                if (initState.engineReady) {
                    mTipsView.text = getString(R.string.mtz_text_no_face)
                    mTipsView.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun showTips() {
        // The tips animation runs only while the flag is unset; it sets the flag when it ends.
        val initState = InitState.instance
        if (initState.engineReady) {
            return
        }

        // Runs three chained phases, 3160 ms in total. A 660 ms decelerating slide to 60 dp fades
        // the image in, a 2080 ms linear drift goes to 70 dp, and a 420 ms accelerating slide to
        // 88 dp fades it out.
        MainThread2.runNowOrPost(Runnable {
            mTipsImageView.visibility = View.VISIBLE
            mTipsImageView.apply {
                alpha = 0f
                animate().translationY(DensityUtils.dpToPx(60F))
                    .alpha(1f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(660)
                    .withEndAction {
                        mTipsImageView.animate().translationY(DensityUtils.dpToPx(70F))
                            .setDuration(2080)
                            .setInterpolator(LinearInterpolator())
                            .withEndAction {
                                mTipsImageView.animate().translationY(DensityUtils.dpToPx(88F))
                                    .alpha(0f)
                                    .setDuration(420)
                                    .setInterpolator(AccelerateInterpolator())
                                    .withEndAction {
                                        // Setting engineReady here stops showTips from running
                                        // again and lets showFaceEmptyTips display the no-face
                                        // message.
                                        mTipsImageView.visibility = View.GONE
                                        val state: InitState = InitState.instance
                                        state.engineReady = true
                                    }
                                    .start()
                            }
                            .start()
                    }
                    .start()
            }
        })
    }

    /**
     * Returns this fragment, so code holding only the view interface can reach the Fragment
     * itself.
     */
    override fun getFragment(): Fragment {
        return this
    }

}
