/*
 * Shows the user's current subscription contract and lets them turn off auto-renewal. onCreate
 * reads the extras written by start, sizes the banner from the screen width, and then either loads
 * a Google login helper by reflection or runs startLoginFlow. onLoginSuccess and the account path
 * of startLoginFlow both call fetchContract, which binds the first returned contract or the cached
 * one into the views. Turning off goes through a confirm dialog and turnOffContract, where
 * requestInFlight allows one unsign request at a time and blocks clicks meanwhile; when isLoggedIn
 * is true, the IAB manager screen opens instead.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.billing.model.ApiError
import app.billing.model.CommonData
import app.billing.model.ValidContractData
import app.subscription.bridge.config.AppConfig
import app.subscription.base.coroutine.CoroutineDispatchers
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import app.subscription.listener.CombinedListener
import com.renvozo.library.mtsubxml.databinding.TalnenixVipActivityVipSubManagerBinding
import app.vip.dialog.GoogleLoginHelperFactory
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.FrameCache
import app.talnenix.ui.util.ResourceHelper
import app.vip.util.statusText
import app.talnenix.ui.util.VipSubTextFormatter
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog2
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * The activity is its own click listener, coroutine scope and Google login callback, so the helper
 * created in onCreate reports back through onLoginSuccess.
 */
class VipSubMangerActivity : BaseCompatActivity(), View.OnClickListener, CoroutineScope, IGoogleLoginHelper.Callback {

    private var binding: TalnenixVipActivityVipSubManagerBinding? = null

    private var googleLoginHelper: IGoogleLoginHelper? = null

    /**
     * These defaults are overwritten in onCreate from the intent; a missing appId becomes -1 and a
     * missing groupId becomes the empty string.
     */
    private var appId: Long = 0L
    private var groupId: String = ""
    private var managerBg: String = ""

    /**
     * Set by turnOffContract, cleared in the unsign request's onFinish, and checked by onClick to
     * ignore taps while a request is outstanding.
     */
    private val requestInFlight = AtomicBoolean(false)
    /**
     * Read from the intent in onCreate and passed on to the confirm dialog, the toasts and the IAB
     * manager screen.
     */
    private var themeId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before inflating so the layout resolves its attributes against it;
        // a missing extra yields -1.
        themeId = intent.getIntExtra("themeId", -1)
        setTheme(themeId)

        binding = TalnenixVipActivityVipSubManagerBinding.inflate(layoutInflater)

        binding?.let {
            setContentView(it.root)
        }

        appId = intent.getLongExtra("appId", -1)
        groupId = intent.getStringExtra("groupId") ?: ""
        managerBg = intent.getStringExtra("managerBg").toString()


        binding?.let {
            FrameCache.loadImageFromView(managerBg, it.talnenixVipIvVipSubManagerBackground)
        }


        val wm = window.windowManager
        val outPoint = Point()
        wm.defaultDisplay.getRealSize(outPoint)
        // The banner width is the real screen width minus dpToPx(32f); for example, a 1080 px
        // screen where that call returns 96 gives 984 px.
        var bannerWidth = (outPoint.x - DensityUtils.dpToPx(32f)).toInt()

        binding?.let {
            // The height scales with the width by a fixed factor: 984 px wide gives 0.54810494 ×
            // 984 ≈ 539.3, which is truncated to 539 px.
            val value = 0.54810494f * bannerWidth

            it.talnenixVipIvVipSubManagerBackground.layoutParams = LinearLayout.LayoutParams(bannerWidth, value.toInt())

            // The frame is dpToPx(14f) wider and dpToPx(12f) taller than the image, and both sums
            // are truncated to Int.
            it.bannerFrame.layoutParams =
                    LinearLayout.LayoutParams((bannerWidth + DensityUtils.dpToPx(14f)).toInt(), (value + DensityUtils.dpToPx(12f)).toInt())

            it.tvGoBack?.setOnClickListener(this)
            it.tvTurnoffAutomatic?.setOnClickListener(this)
            setNavigationBarColor(it.talnenixVipIvVipSubManagerBackground)
        }
        // The Google path needs both the overseas flag and a stored IAB token, which start saves
        // when given a non-empty googleToken; otherwise the account-based flow runs.
        if (AppConfig.isOverseas && AppConfig.getIabAccessToken().isNotEmpty()) {
            try {
                // The creator is loaded by class name, so this module needs no compile-time
                // reference to it. If the class cannot be loaded or is not a
                // GoogleLoginHelperFactory, no helper is created and nothing in onCreate fetches a
                // contract.
                val creatorInstance = Class.forName("com.renvozo.library.mtsubgms.TalneNixGoogleLoginHelperCreator")
                    .newInstance()
                val factory = creatorInstance as? GoogleLoginHelperFactory
                if (factory != null) {
                    val helper = factory.createActivityLoginHelper(this, this)
                    googleLoginHelper = helper
                    // The helper is registered as a lifecycle observer before login is requested,
                    // so it follows this activity's lifecycle.
                    helper?.let { lifecycle.addObserver(it) }
                    helper?.requestLogin()
                }
            } catch (e: Exception) {
            }
        } else {
            startLoginFlow()
        }
    }

    /**
     * Returns only AppConfig.isOverseas; no account state is checked.
     */
    fun isLoggedIn(): Boolean {
        return AppConfig.isOverseas
    }

    /**
     * With the overseas flag and a token present, this delegates to the Google helper; if that
     * helper is null, the safe call does nothing and no contract is fetched.
     */
    fun startLoginFlow() {
        if (isLoggedIn() && AppConfig.getIabAccessToken().isNotEmpty()) {
            googleLoginHelper?.requestLogin()
            return
        }

        val userId = AccountsBaseUtil.getUserIdOrGid()
        fetchContract(userId)
    }

    /**
     * After Google login, the Google user id, not the account id, is used as the key for the
     * contract lookup.
     */
    override fun onLoginSuccess(googleUserId: String) {
        fetchContract(googleUserId)
    }

    /**
     * Only onSuccess is handled here, so the views are filled in only when a request succeeds.
     */
    fun fetchContract(userId: String) {
        VipSubApiHelper.getUserContract(appId, groupId, userId, object : CombinedListener<ValidContractData> {
            override fun onSuccess(resp: ValidContractData) {
                // Falls back to SubscriptionStateManager's cached contract when data is null or
                // empty; if both are missing, the views are left untouched.
                val contract2 = (resp.data?.getOrNull(0)) ?: SubscriptionStateManager.getContract()
                contract2?.let {
                    bindContract(it)
                }
            }
        })
    }

    /**
     * The optional views use safe calls, while tvProductName and tvContractStatus are non-null in
     * the binding and are set directly.
     */
    private fun bindContract(contract: ValidContractData.ContractItem) {
        binding?.apply {
            tvNextPaymentDate?.text = VipSubTextFormatter.formatNextPaymentDate(contract)
            tvNextPaymentAmount?.text = VipSubTextFormatter.formatNextPaymentAmount(contract)
            tvNextPaymentDesc?.text = VipSubTextFormatter.formatNextPaymentDesc(contract)
            tvProductName.text = contract.productName

            tvProductName.requestLayout()

            tvContractStatus.text = contract.statusText
        }
    }

    /**
     * When isLoggedIn is true, the dialog is skipped and the IAB manager opens. Otherwise a cached
     * contract is required, and without one the method returns silently.
     */
    fun showTurnOffDialog() {
        if (isLoggedIn()) {
            openIabManager()
            return
        }
        val contract = SubscriptionStateManager.getContract() ?: return

        CommonAlertDialog2.Builder(this).apply {
            this.setCanceledOnTouchOutside(false)
            setTitle(R.string.talnenix_vip__activity_vip_manger_payment_turnoff_automatic_title)
            setMessage(VipSubTextFormatter.formatAutoRenewOffMessage(contract.nextWithholdTime))
            setTextSize(14)
            setNegativeButton(com.renvozo.library.mtsubxml.R.string.talnenix_vip__dialog_vip_sub_payment_failed_cancel, null)
            // Confirming goes through turnOffContract, so repeated confirmations are dropped while
            // a request is running.
            setPositiveButton(
                R.string.talnenix_vip__activity_vip_manger_payment_turnoff_automatic_confirm,
                DialogInterface.OnClickListener { dialog, position ->
                    turnOffContract(contract)
                }
            )
            create(themeId).show()
        }
    }

    fun turnOffContract(contract: ValidContractData.ContractItem) {
        // getAndSet checks and claims the flag in one atomic step: the first caller sees false and
        // proceeds, and any later caller sees true and returns until onFinish resets the flag.
        if (requestInFlight.getAndSet(true)) {
            return
        }
        requestTurnOff(contract)
    }

    /**
     * Expects requestInFlight to be set already; the listener's onFinish is what clears it.
     */
    fun requestTurnOff(contract: ValidContractData.ContractItem) {
        VipSubApiHelper.unSignContract(contract.contractId, object : CombinedListener<CommonData> {
            override fun onStart() {
            }

            override fun onSuccess(resp: CommonData) {
                VipSubToastDialog(themeId, getString(R.string.talnenix_vip__activity_vip_manger_payment_turnoff_automatic_success))
                    .showToast(this@VipSubMangerActivity)

                // The result is set before finish so that it goes out with the closing activity.
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(error: ApiError) {
                // On error, the screen stays open, so the user can try again once onFinish has
                // cleared the flag.
                VipSubToastDialog(themeId, getString(R.string.talnenix_vip__vip_sub_network_error)).showToast(this@VipSubMangerActivity)
            }

            override fun onFinish() {
                requestInFlight.set(false)
            }
        })
    }

    /**
     * Only themeId is forwarded; appId and groupId are not put into this intent.
     */
    fun openIabManager() {
        val intent = Intent(this, VipSubIABMangerActivity::class.java)
        intent.putExtra("themeId",themeId)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        // While an unsign request is running, every tap is ignored, including go back; after that,
        // ClickThrottle.isFastClick can still drop the tap.
        if (requestInFlight.get()) return

        if (ClickThrottle.isFastClick()) {
            return
        }

        val id = v?.id
        if (id == R.id.talnenix_vip__iv_vip_sub_mamanger_title_go_back) {
            finish()
        } else if (id == R.id.talnenix_vip__tv_vip_sub_manager_turnoff_automatic) {
            // 显示弹框
            showTurnOffDialog()
        }
    }

    companion object {
        /**
         * A non-empty googleToken is stored in AppConfig rather than in the intent, because
         * onCreate reads the token from there; an empty token leaves any earlier value in place.
         */
        fun start(
            activity: FragmentActivity,
            appId: Long,
            themeId: Int,
            managerImage: String,
            vipGroupId: String,
            googleToken: String
        ) {
            if (googleToken.isNotEmpty()) {
                AppConfig.setIabAccessToken(googleToken)
            }
            val intent = Intent(activity, VipSubMangerActivity::class.java)
            intent.putExtra("appId", appId)
            intent.putExtra("managerBg", managerImage)
            intent.putExtra("themeId", themeId)
            intent.putExtra("groupId", vipGroupId)
            activity.startActivity(intent)
        }
    }

    /**
     * Adding the dispatcher replaces the lifecycle scope's dispatcher but keeps its job, so
     * coroutines started here are cancelled with the activity.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext.plus(CoroutineDispatchers.dispatcher())

    fun setNavigationBarColor(view: View) {
        //兼容5.0以下
        if (Build.VERSION.SDK_INT >= 21) {
            var window: Window = this.window
            window.navigationBarColor = ResourceHelper.getAttrColor(view.context, R.attr.talnenix_color_backgroundPrimary)
        }
    }
}
