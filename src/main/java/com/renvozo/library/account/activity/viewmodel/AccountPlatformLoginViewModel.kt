/*
 * Gives the platform login screen a RecyclerView adapter of extra sign-in platforms, and reports
 * statistics after a third-party login succeeds. The adapter reads both its item count and each
 * bound platform from platformLoginDelegate.getExtraPlatforms() on every call. The delegate's list
 * therefore has to stay in step with what the adapter was last told. Each row is styled through
 * MeltaZaPlatform helpers and then handed back to the delegate through bindPlatformView.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.login.platform.PlatformListView
import account.network.AccountStatistics
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.databinding.AccountItemThirdPartyBinding
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil

class AccountPlatformLoginViewModel(application: Application) : BaseLoginRegisterViewModel(
    application
) {
    override fun getScreenName(): ScreenName = ScreenName.PLATFORM

    override fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        // The "HasPhone" or "NoPhone" value is added only when platform is non-empty.
        val hasPhone = MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean)
        val value = if (hasPhone) "HasPhone" else "NoPhone"
        val keyValues = HashMap<String, String>()
        if (platform.isNotEmpty()) {
            keyValues["value"] = value
        }
        // Only third-party platforms are reported here; any other platform leaves the method with
        // no event.
        if (MeltaZaPlatform.isThirdPartAccount(platform)) {
            keyValues["platform"] = platform
            if (loginSuccessBean.isRegister_process) {
                AccountStatistics.reportEventWithMap(activity, sceneType, "2", "3", "C2A3L1", keyValues)
            } else {
                AccountStatistics.reportEventWithMap(activity, sceneType, "2", "3", "C2A3L2", keyValues)
            }
        }
    }

    /**
     * Each call builds a new adapter that keeps a reference to the delegate and queries it live
     * instead of copying its list.
     */
    fun getAdapter(platformLoginDelegate: PlatformListView): RecyclerView.Adapter<ItemViewHolder> {
        return object : RecyclerView.Adapter<ItemViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): ItemViewHolder {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                val viewBinding: AccountItemThirdPartyBinding =
                    DataBindingUtil.inflate(
                        LayoutInflater.from(parent.context),
                        R.layout.account_item_third_party,
                        parent,
                        false
                    )
                return ItemViewHolder(viewBinding)
            }

            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                // position indexes the delegate's current list. It must be within the size that
                // getItemCount last returned.
                val platform = platformLoginDelegate.getExtraPlatforms()[position]
                MeltaZaPlatform.setImageResourceWhite(platform, holder.dataBinding.icon)
                MeltaZaPlatform.setBackgroundColor(platform, holder.dataBinding.root)
                // The label depends on both this row's platform and the delegate's
                // selectedPlatform, so it can differ per selection.
                val desc = MeltaZaPlatform.getLoginLabel(
                    getApplication<Application>(),
                    platform,
                    platformLoginDelegate.selectedPlatform
                )
                holder.dataBinding.name.text = desc
                // Google rows get a dark text colour from resources, and every other platform gets
                // white text.
                if (platform == MeltaZaPlatform.GOOGLE) {
                    holder.dataBinding.name.setTextColor(ContextCompat.getColor(getApplication<Application>(), R.color.color161617))
                } else {
                    holder.dataBinding.name.setTextColor(Color.WHITE)
                }
                // The delegate wires the row last, after icon, background and label are set.
                platformLoginDelegate.bindPlatformView(platform, holder.dataBinding.root)

            }

            override fun getItemCount(): Int {
                return platformLoginDelegate.getExtraPlatforms().size
            }
        }
    }

    /**
     * The holder keeps the binding so onBindViewHolder can reach the icon and name views directly.
     */
    class ItemViewHolder(val dataBinding: AccountItemThirdPartyBinding) :
        RecyclerView.ViewHolder(dataBinding.root)
}
