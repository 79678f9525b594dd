/*
 * Watches the app come to the foreground and, on the first eligible activity resume after that,
 * reads the clipboard for a redeem code and opens a redeem dialog for it. A process-wide lifecycle
 * observer sets `started` on ON_START and clears it on ON_STOP. onActivityResumed uses up that
 * flag, so one clipboard check runs per foreground entry. handleClipboardCoupon runs later on the
 * activity's view queue: it checks the text, records the code in usedCoupons, clears the clipboard
 * and passes the code to copyCoupon, whose dialog callbacks mark codes as used. The companion's
 * activities list follows activity creation and destruction.
 */
package com.renvozo.dalvovia

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.dalvovia.ui.SplashActivity
import com.renvozo.dalvovia.ui.ad.AdActivity
import app.stub.EmptyStub
import app.image.util.SdkLog
import app.subscription.bridge.config.AppConfig
import app.billing.model.ApiError
import app.talnenix.ui.util.VipSubHelper
import org.greenrobot.eventbus.EventBus

/**
 * 从剪切板获取兑换码
 */
class CouponLifeCycle : Application.ActivityLifecycleCallbacks {
    //防重复监听
    private val usedCoupons = LinkedHashMap<String, Boolean>()
    /**
     * True from a process ON_START until ON_STOP or the first qualifying resume, whichever comes
     * first.
     */
    private var started = false

    init {

        // ProcessLifecycleOwner reports the app as a whole, so switching between the app's own
        // activities does not reset the flag.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        started = true
                    }
                    Lifecycle.Event.ON_STOP -> {
                        started = false
                    }
                    else -> {
                    }
                }
            }
        })
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        SdkLog.error("CouponLifeCycle", "onActivityCreated");
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        SdkLog.error("CouponLifeCycle", "onActivityResumed");
        // Splash and ad screens return before the flag is cleared, so the check moves to the next
        // resumed activity. For example, launching Splash then Main skips Splash and runs the
        // check on Main.
        if (activity.componentName.className == SplashActivity::class.java.canonicalName
            || activity.componentName.className == AdActivity::class.java.canonicalName
            || !started) return
        // Cleared before the check is posted, so later resumes in the same foreground session do
        // nothing until the next ON_START.
        started = false
        SdkLog.info("CouponLifeCycle", "onActivityResumed");
        // The clipboard read is posted to the decor view's queue, so it runs after this resume
        // callback returns, not inside it.
        activity.window.decorView.post { handleClipboardCoupon(activity, this) }
    }

    override fun onActivityStarted(activity: Activity) {
        SdkLog.error("CouponLifeCycle", "onActivityStarted");
    }


    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {
    }


    companion object {
        /**
         * Shared by all instances through the companion; every created activity is added and
         * removed again when destroyed.
         */
        val activities: MutableList<Activity> = ArrayList()

        /**
         * 读取剪贴板
         */
        private fun handleClipboardCoupon(
            activity: Activity,
            couponLife: CouponLifeCycle
        ) {
            val clipboards: ClipboardManager =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            val clipData = clipboards.primaryClip

            SdkLog.info("CouponLifeCycle", "getCouponCode called $clipData");
            // Only the first clip item is examined; an empty or non-text clip is ignored without
            // logging.
            if (clipData != null && clipData.itemCount > 0) {
                val secondaryItem = clipData.getItemAt(0)
                if (secondaryItem != null && secondaryItem.text != null) {
                    val couponCode = secondaryItem.text.toString()
                    SdkLog.info("CouponLifeCycle", "couponCode:$couponCode")
                    if (TextUtils.isEmpty(couponCode)) {
                        SdkLog.error("CouponLifeCycle", "couponCode empty")
                        return
                    }
                    // Both must hold: the code matches the redeem rules and AppConfig is not
                    // restricted.
                    if (VipSubHelper.matchesRedeemRules(couponCode) && !AppConfig.isRestricted()) {
                        // A true entry means the code was redeemed or rejected with "B2003". A
                        // false entry means the code was seen but not confirmed, so it can still
                        // be offered again.
                        if (couponLife.usedCoupons[couponCode] == true) {
                            SdkLog.error(
                                "CouponLifeCycle",
                                "couponCode used"
                            );
                            return
                        }
                        couponLife.usedCoupons[couponCode] = false
                        //清空剪切板
                        val clipData = ClipData.newPlainText("", "")
                        // Replacing the clip with empty plain text keeps the same copied code from
                        // triggering again on the next foreground.
                        clipboards.primaryClip = clipData
                        //唤醒兑换码对话框
                        copyCoupon(activity, couponLife, couponCode)
                    } else {
                        SdkLog.error(
                            "CouponLifeCycle",
                            "isMatchingPrefixDialog false"
                        );
                    }

                }
            }

        }


        /**
         * 展示兑换码dialog
         */
        fun copyCoupon(
            activity: Activity,
            couponLife: CouponLifeCycle,
            couponCode: String
        ) {
            SdkLog.info("CouponLifeCycle", "copyCoupon couponCode:$couponCode");
            // For an activity that is not a FragmentActivity the code is dropped here, after it
            // was already stored as false and the clipboard cleared.
            val fragmentActivity = activity as? FragmentActivity ?: return
            TalneNixXml.showRedeemDialog(
                fragmentActivity,
                6829803307023000000L,
                R.string.app_catoon_char_default_name,
                couponCode,
                R.drawable.bg_exchange_success,
                R.drawable.bg_exchange_fail,
                object : TalneNixXml.PayCallback {
                    override fun onSuccess() {
                        SdkLog.info(
                            "CouponLifeCycle",
                            "copyCoupon onRedeemPageUseRedeemCodeSuccess:$couponCode"
                        );
                        // Success marks the code used and posts an EmptyStub on the default
                        // EventBus to notify its subscribers.
                        couponLife.usedCoupons[couponCode] = true
                        EventBus.getDefault().post(EmptyStub())
                    }

                    override fun onError(error: ApiError) {
                        SdkLog.error(
                            "CouponLifeCycle",
                            "copyCoupon onRedeemPageUseRedeemCodeFailed:$error"
                        );
                        // Only error code "B2003" marks the code as used; other failures leave it
                        // false, so copying it again reopens the dialog.
                        if (error.errorCode == "B2003") {
                            couponLife.usedCoupons[couponCode] = true
                        }
                    }

                    override fun onCancel() {
                        SdkLog.error(
                            "CouponLifeCycle",
                            "copyCoupon onMatchingPrefixFailed:$couponCode"
                        );
                    }

                    override fun onClose() {
                        SdkLog.info(
                            "CouponLifeCycle",
                            "copyCoupon onShowRedeemCodeDialog:$couponCode"
                        );
                    }
                }
            )


        }
    }
}
