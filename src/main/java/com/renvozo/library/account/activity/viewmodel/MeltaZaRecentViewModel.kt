/*
 * Builds the recent-login list, which shows single-sign-on entries and saved history accounts in
 * one RecyclerView, and runs the login flow for whichever item is tapped. createItemAdapter
 * gathers both lists and removes duplicate uids, then stores the ItemAdapter in a lateinit field
 * that loginWithOtherAccount, removeLoginHistory and checkVip's coroutines read afterwards, so it
 * must run before them. loginByDevicePassword and loginBySso run in viewModelScope behind a
 * loading dialog; after a captcha or authorization prompt they call themselves again.
 * applyScreenName chooses the page category and analytics labels that onLoginSuccess and
 * showLoginFailedDialog report, so it has to be called before those two run.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import account.access.AccountAnalytics
import app.account.config.AccountConfig
import account.api.MeltaZa
import account.network.AccountStatistics
import app.account.ui.AccountUserStore
import app.account.ui.AvatarLoader
import app.account.ui.DeviceInfo2
import app.account.ui.UserHistoryStore
import app.login.helper.AccountAppealHelper
import app.login.helper.MeltaZaLoginRouter
import account.dialog2.MessageDialog
import app.base.util.view.display.DensityUtils
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.launch

class MeltaZaRecentViewModel(application: Application) : BaseLoginRegisterViewModel(application) {

    /**
     * The last-login history entry that has a device password. Only createItemAdapter's non-top
     * branch sets it, even when that entry is left out of the list, and removeLoginHistory clears
     * it.
     */
    var latestHistoryBean: MeltaZaUserHistoryBean? = null
    /**
     * Each holder reads this listener when its item is clicked, so it must be assigned before the
     * user can tap a history row.
     */
    lateinit var onHistoryLoginClickListener: OnHistoryLoginClickListener
    /**
     * Read when an SSO row is clicked, so it must be assigned before the list is usable.
     */
    lateinit var onSsoItemClickListener: OnSsoItemClickListener

    /**
     * Sizes converted to pixels once, when the view model is constructed. In half-screen mode
     * every item gets this fixed width, and the two margins below space the items horizontally.
     */
    val halfScreenWidth = DensityUtils.dpToPx(255f)
    val itemSpacing = DensityUtils.dpToPx(8f)
    val edgeMargin = DensityUtils.dpToPx(48f)

    private val loginModel = AccountLoginModel(application)
    private val commonModel = AccountCommonModel(application)
    /**
     * Set only by createItemAdapter. Any method that touches it before then throws, because it is
     * lateinit.
     */
    private lateinit var adapter: ItemAdapter

    private var screenName: ScreenName = ScreenName.RECENT
    private lateinit var pageCategory: String
    private lateinit var devicePasswordLabel: String
    private lateinit var ssoLabel: String

    /**
     * SSO entries come first. visibleItems tracks the uids already shown, so a history account
     * that matches an SSO uid is dropped. For example, SSO uids A, A, B become [A, B], and VIP
     * history uids A, C add only C.
     */
    fun createItemAdapter(topSSOList: Boolean): ItemAdapter {
        val visibleItems = ArrayList<String>()

        val ssoDataList = ArrayList<MeltaZaLoginSsoCheckBean.DataBean>()
        val historyList = ArrayList<MeltaZaUserHistoryBean>()

        val beans = MeltaZaLoginSsoUtil.getSsoBeans(topSSOList)
        val isLogin = MeltaZaLoginSsoUtil.hasClientData
        for (dataBean in beans) {
            if (!visibleItems.contains(dataBean.uid)) {
                ssoDataList.add(dataBean)
                visibleItems.add(dataBean.uid)
            }
        }

        // In top mode, every enabled VIP history account is listed. Otherwise at most one entry is
        // listed: the last login, which also needs silent login allowed, isShowInRecent and a
        // non-empty device password.
        if (topSSOList) {
            AccountUserStore.getHistoryList()?.filterTo(historyList) {
                it.isVip && it.isEnabled && !visibleItems.contains(it.uid)
            }
        } else {
            val bean = AccountUserStore.getLastLoginHistory()
            if (AccountConfig.isSilentLoginAllowed() && bean != null && bean.isShowInRecent) {
                if (!bean.devicePassword.isNullOrEmpty()) {
                    this.latestHistoryBean = bean
                    // When client SSO data exists, latestHistoryBean is still recorded for
                    // checkVip but no history row is added.
                    if (!isLogin && !visibleItems.contains(bean.uid)) {
                        historyList.add(bean)
                    }
                }
            }
            // Refreshes VIP data for the chosen SSO entries and the last-login entry in the
            // background. Top mode skips this step.
            checkVip(this.latestHistoryBean, ssoDataList)
        }

        // The adapter keeps these same list objects, so later changes (checkVip editing vip,
        // clearHistory) are visible to it without copying.
        adapter = ItemAdapter(ssoDataList, historyList)
        return adapter
    }

    /**
     * With no device password, no request is sent and only the failure dialog appears. block runs
     * only when the user confirms that dialog. On a challenge, the retry lambda calls this method
     * again with a signed captcha.
     */
    fun loginByDevicePassword(
        baseActivity: BaseMeltaZaActivity,
        userHistoryBean: MeltaZaUserHistoryBean,
        captchaSigned: String?,
        block: () -> Unit
    ) {
        if (userHistoryBean.devicePassword.isNullOrEmpty()) {
            showLoginFailedDialog(baseActivity, block)
            return
        }
        // The loading dialog covers the request and is dismissed after both the success and
        // failure branches.
        viewModelScope.launch {
            baseActivity.showLoadingDialog()
            val result = loginModel.devicePasswordLogin(userHistoryBean, captchaSigned)
            if (result.isSuccess()) {
                val loginSuccessBean = result.getData()!!
                handleLoginSuccess(baseActivity, "silence", "silence", loginSuccessBean)
            } else {
                AccountAnalytics.reportAuthResult(sceneType, screenName, "silence", null, result.getMeta().code)
                handleResultWithPhoneNumber(baseActivity, result.getMeta(), "", "", null) { captcha, _ ->
                    loginByDevicePassword(
                        baseActivity, userHistoryBean, AccountAppealHelper.buildSignature(captcha), block
                    )
                }
                // Code 43001 tells the store that this account's device password is invalid, and
                // then shows the failure dialog. handleResultWithPhoneNumber has already received
                // the same meta.
                if (result.getMeta().code == 43001) {
                    AccountUserStore.onDevicePasswordInvalid(userHistoryBean)
                    showLoginFailedDialog(baseActivity, block)
                }
            }
            baseActivity.dismissLoadingDialogSafely()
        }
    }

    /**
     * Code 45224 asks the user to authorize. The dialog's callback retries with
     * agreedAuthorization set to true. Code 40402 removes this entry from the stored SSO list.
     * Other failures are handed to handleResultWithPhoneNumber, which can retry with a signed
     * captcha.
     */
    fun loginBySso(
        activity: BaseMeltaZaActivity,
        ssoLoginData: MeltaZaLoginSsoCheckBean.DataBean,
        captchaSigned: String?,
        agreedAuthorization: Boolean
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.ssoLogin(ssoLoginData, captchaSigned, agreedAuthorization)
            if (result.isSuccess()) {
                val loginSuccessBean = result.getData()!!
                handleLoginSuccess(activity, "sso", "sso", loginSuccessBean)
            } else if (45224 == result.getMeta().code) {
                AccountAnalytics.reportAuthResult(sceneType, screenName, "sso", "sso", result.getMeta().code)
                // launchWhenResumed holds the fragment transaction until the activity is resumed,
                // so the dialog is never committed while the activity is paused.
                activity.lifecycleScope.launchWhenResumed {
                    val dialogFragment = LoginAuthenticatorDialogFragment(
                        sceneType,
                        screenName,
                        "sso",
                        "sso",
                        result.getData()?.user, null
                    ) {
                        loginBySso(activity, ssoLoginData, captchaSigned, true)
                    }
                    dialogFragment.show(activity.supportFragmentManager, "LoginAuthenticatorDialogFragment")
                }
            } else {
                AccountAnalytics.reportAuthResult(sceneType, screenName, "sso", "", result.getMeta().code)
                handleResultWithPhoneNumber(activity, result.getMeta(), "", "", null) { captcha, _ ->
                    loginBySso(
                        activity, ssoLoginData, AccountAppealHelper.buildSignature(captcha), agreedAuthorization
                    )
                }
                if (result.getMeta().code == 40402) {
                    MeltaZaLoginSsoUtil.removeBean(ssoLoginData)
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * Turns off auto-login, keep-logged-in and dialog flags before routing. When the first history
     * row is a plain account (not sso, silence or a third-party platform), its phone fills in the
     * session token.
     */
    fun loginWithOtherAccount(activity: BaseMeltaZaActivity, fragment: Fragment?, loginSession: LoginSession) {
        AccountStatistics.reportEventBasic(activity, sceneType, "14", "2", "C14A2L1S5")
        loginSession.apply {
            isAutoLogin = false
            isKeepLoggedIn = false
            isShowDialog = false
        }
        if (adapter.historyLoginBeans.isNotEmpty()) {
            val historyBean = adapter.historyLoginBeans[0]
            if ("sso" != historyBean.platform 
                && "silence" != historyBean.platform 
                && !MeltaZaPlatform.isThirdLogin(historyBean.platform, MeltaZa.getClientConfigs())) {
                loginSession.sessionToken = historyBean.phone
            }
        }
        MeltaZaLoginRouter.routeLogin(activity, loginSession, fragment)
    }

    /**
     * Stays RECENT until applyScreenName is called.
     */
    override fun getScreenName(): ScreenName {
        return screenName
    }

    /**
     * Each branch assigns only some of the lateinit labels. SWITCH and HISTORY leave ssoLabel
     * unset, SSO leaves devicePasswordLabel unset, and any other screen sets none. Reading a label
     * that was never assigned throws, so the screen chosen here must set the labels that later
     * reports use.
     */
    fun applyScreenName(screenName: ScreenName) {
        this.screenName = screenName
        when (screenName) {
            ScreenName.SWITCH -> {
                pageCategory = "15"
                devicePasswordLabel = "C15A3L1"
            }
            ScreenName.RECENT -> {
                pageCategory = "14"
                devicePasswordLabel = "C14A3L1"
                ssoLabel = "C14A3L2"
            }
            ScreenName.SSO -> {
                pageCategory = "5"
                ssoLabel = "C5A3L1"
            }
            ScreenName.HISTORY -> {
                pageCategory = "6"
                devicePasswordLabel = "C6A3L1"
            }
            else -> {}
        }
    }

    /**
     * Reports the result with the phone-binding status, using ssoLabel for "sso" and
     * devicePasswordLabel for "silence". Any other platform reports nothing. The map stays empty
     * only when platform is empty.
     */
    override fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        val phoneStatus = if (MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean)) "HasPhone" else "NoPhone"
        val map = HashMap<String, String>()
        if (platform.isNotEmpty()) {
            map["value"] = phoneStatus
        }
        if ("sso" == platform) {
            AccountStatistics.reportEventWithMap(activity, sceneType, pageCategory, "3", ssoLabel, map)
        } else if ("silence" == platform) {
            AccountStatistics.reportEventWithPage(activity, sceneType, pageCategory, "3", devicePasswordLabel, phoneStatus)
        }
    }

    fun showLoginFailedDialog(activity: BaseMeltaZaActivity, block: () -> Unit) {
        // Only the SWITCH screen sets category "15", so only that screen reports this full-screen
        // event.
        if ("15" == pageCategory) {
            AccountStatistics.reportFullScreen(activity, "15", null, "C15A1L2")
        }
        // A single-button dialog. Cancel and touching outside do nothing, and only confirm runs
        // block.
        val builder = MessageDialog.Builder(activity)
        builder.setCancelOnTouchOutside(true)
        builder.setContent(activity.getString(R.string.meltaza_history_login_failed_tip))
        builder.setShowCancelButton(false)
        builder.setConfirmText(activity.resources.getString(R.string.meltaza_sure))
        builder.setListener(object : MessageDialog.ButtonListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                block()
            }

            override fun onOther() {

            }
        })
        builder.create().show()
    }

    /**
     * Starts two separate coroutines. The first asks whether the last-login entry's device
     * password is still usable and redraws the last row if so. The second re-fetches the SSO
     * entries, copies changed vip values into the shown beans and redraws those rows, then stores
     * the returned list.
     */
    fun checkVip(bean: MeltaZaUserHistoryBean?, dataBeans: ArrayList<MeltaZaLoginSsoCheckBean.DataBean>) {
        viewModelScope.launch {
            if (bean == null) {
                return@launch
            }
            if (commonModel.checkDevicePassword(bean)) {
                // History rows come after SSO rows, and this mode adds at most one history row, so
                // that row is the last position.
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }

        // With no SSO entries there is nothing to re-fetch, so only the device-password check
        // above runs.
        if (dataBeans.isEmpty()) {
            return
        }
        viewModelScope.launch {
            val result = commonModel.requestSsoLoginFromList(dataBeans)
            if (!result.isSuccess()) {
                return@launch
            }
            // Returns without changes if the response has no list. Matching then uses indexOf,
            // which depends on DataBean's equality.
            val list = result.getData()?.access_token_list ?: return@launch
            dataBeans.forEachIndexed { index, dataBean ->
                val indexOf = list.indexOf(dataBean)
                if (indexOf != -1) {
                    if (dataBean.vip != list[indexOf].vip) {
                        dataBean.vip = list[indexOf].vip
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            // The fresh server list replaces the stored SSO beans even when no vip value changed.
            MeltaZaLoginSsoUtil.setBeans(list)
        }
    }

    /**
     * Removes the saved last-login account. If no SSO rows are left, the list would be empty, so
     * quick login starts instead of clearing rows.
     */
    fun removeLoginHistory(activity: BaseMeltaZaActivity, fragment: Fragment?, loginSession: LoginSession) {
        AccountStatistics.reportEventBasic(activity, sceneType, "14", "2", "C14A2L1S4")
        latestHistoryBean?.let {
            latestHistoryBean = null
            UserHistoryStore.remove(it)
        }

        if (adapter.dataBeans.size == 0) {
            MeltaZaLoginRouter.startQuickLogin(activity, fragment, loginSession)
        } else {
            adapter.clearHistory()
        }
    }

    /**
     * Positions 0 to ssoCount-1 are SSO entries and later positions are history entries. For
     * example, 2 SSO and 1 history give an itemCount of 3, and position 2 maps to
     * historyLoginBeans[0].
     */
    inner class ItemAdapter(
        val dataBeans: ArrayList<MeltaZaLoginSsoCheckBean.DataBean>,
        val historyLoginBeans: ArrayList<MeltaZaUserHistoryBean>
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * The largest nickname-plus-platform line count seen on any bound item. It starts at 2,
         * only grows while binding, and clearHistory resets it.
         */
        var maxLineCount = 2
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val contentView = inflater.inflate(R.layout.account_sdk_recent_item, parent, false)
            return ItemViewHolder(contentView)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Half-screen mode lays the items out horizontally. The first item starts at
            // edgeMargin and the last item ends with edgeMargin. With a single item, position > 0
            // fails, so it gets edgeMargin on the left and itemSpacing on the right.
            if (sceneType == SceneType.HALF_SCREEN) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.width = halfScreenWidth
                if (position == 0) {
                    params.leftMargin = edgeMargin
                } else {
                    params.leftMargin = itemSpacing
                }
                if (itemCount == position + 1 && position > 0) {
                    params.rightMargin = edgeMargin
                } else {
                    params.rightMargin = itemSpacing
                }
            } else if (position == itemCount - 1) {
                params.bottomMargin = 0
            } else {
                params.bottomMargin = DensityUtils.dpToPx(8f)
            }
            holder.itemView.layoutParams = params

            val ssoCount = dataBeans.size
            // Any index past the SSO entries is shifted down by ssoCount to reach the history
            // list.
            if (position < ssoCount) {
                holder.bindSsoItem(dataBeans[position])
            } else {
                holder.bindHistoryItem(historyLoginBeans[position - ssoCount])
            }
            if (sceneType == SceneType.HALF_SCREEN) {
                // Posting waits until the TextViews have been laid out, so their lineCount values
                // are real.
                holder.itemView.post {
                    updateItemHeight(holder, this)
                }
            }
        }

        /**
         * Requests a new layout only when this item wraps onto more lines than any earlier item.
         * For example, 2 nickname lines plus 1 platform line makes 3, which is more than 2.
         */
        private fun updateItemHeight(holder: ItemViewHolder, adapter: ItemAdapter) {
            val lineCount = holder.nickNameView.lineCount + holder.platformNameView.lineCount
            if (lineCount > adapter.maxLineCount) {
                adapter.maxLineCount = lineCount
                holder.itemView.requestLayout()
            }
        }

        override fun getItemCount(): Int {
            return dataBeans.size + historyLoginBeans.size
        }
        
        /**
         * Reads the count before clearing, because the removed range starts right after the SSO
         * rows.
         */
        fun clearHistory() {
            val historyCount = historyLoginBeans.size
            historyLoginBeans.clear()
            maxLineCount = 2
            notifyItemRangeRemoved(dataBeans.size, historyCount)
        }
    }

    /**
     * Finds its views once per holder. Binding must set every field again, because holders are
     * reused for other positions.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView = itemView.findViewById<ImageView>(R.id.iv_head)
        val nickNameView = itemView.findViewById<TextView>(R.id.tv_nick_name)
        val platformNameView = itemView.findViewById<TextView>(R.id.tv_platform_name)
        val vipIconView = itemView.findViewById<ImageView>(R.id.iv_vip_icon)

        fun bindSsoItem(dataBean: MeltaZaLoginSsoCheckBean.DataBean) {
            AvatarLoader.loadBlurredAvatar(avatarView, dataBean.icon)
            // Setting the listener again on each bind makes a reused holder report the bean now in
            // this row.
            itemView.setOnClickListener {
                onSsoItemClickListener.onClick(dataBean)
            }
            val vipIcon = dataBean.vip?.vipIcon
            // When there is no VIP icon, the view is hidden, so a reused row never shows another
            // account's icon.
            if (vipIcon.isNullOrEmpty()) {
                vipIconView.visibility = View.GONE
            } else {
                vipIconView.visibility = View.VISIBLE
                AvatarLoader.loadBitmapIntoView(vipIconView, vipIcon)
            }
            nickNameView.text = DeviceInfo2.maskString(dataBean.screen_name)
            // The source app's name is inserted into the platform text.
            platformNameView.text = platformNameView.context.getString(R.string.account_sdk_login_by_app, dataBean.app_name)
        }

        fun bindHistoryItem(historyLoginBean: MeltaZaUserHistoryBean) {
            AvatarLoader.loadBlurredAvatar(avatarView, historyLoginBean.avatar)
            itemView.setOnClickListener {
                onHistoryLoginClickListener.onClick(historyLoginBean)
            }
            val vipIcon = historyLoginBean.vip?.vipIcon
            if (vipIcon.isNullOrEmpty()) {
                vipIconView.visibility = View.GONE
            } else {
                vipIconView.visibility = View.VISIBLE
                AvatarLoader.loadBitmapIntoView(vipIconView, vipIcon)
            }
            nickNameView.text = DeviceInfo2.maskString(historyLoginBean.screen_name)
            val application = getApplication<Application>()
            // With no stored login text, the row shows a last-login string built from this
            // application's label.
            if (historyLoginBean.loginHistory.isNullOrEmpty()) {
                platformNameView.text = platformNameView.context.getString(
                    R.string.account_sdk_last_login,
                    platformNameView.context.getString(application.applicationInfo.labelRes)
                )
            } else {
                platformNameView.text = historyLoginBean.loginHistory
            }
        }
    }

    /**
     * As fun interfaces, these listeners can be assigned as lambdas.
     */
    fun interface OnHistoryLoginClickListener {
        fun onClick(historyLoginBean: MeltaZaUserHistoryBean)
    }

    fun interface OnSsoItemClickListener {
        fun onClick(ssoLoginItemBean: MeltaZaLoginSsoCheckBean.DataBean)
    }
}
