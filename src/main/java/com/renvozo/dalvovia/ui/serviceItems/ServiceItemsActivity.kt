/*
 * Settings screen whose rows open legal and policy pages through WebLauncher with addresses from
 * UrlConfig, plus one row that goes back and a switch that withdraws privacy consent. Two action
 * rows are shown and clickable only when the app channel starts with the prefix checked in
 * initView. Turning the switch off opens a two-button dialog: the positive button turns the switch
 * back on, while the negative button stores the privacy flag as false, finishes every activity in
 * CouponLifeCycle.activities and exits the process. Each time the screen resumes, a page exposure
 * with code "5" is reported.
 */
package com.renvozo.dalvovia.ui.serviceItems

import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import app.dialog.TwoButtonDialog
import app.sign.config.UrlConfig
import app.system.AppUtil
import app.system.DataReport
import app.webjump.WebLauncher
import com.renvozo.dalvovia.CouponLifeCycle
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.databinding.ActivityServiceItemsBinding
import com.renvozo.dalvovia.utilities.DataStoreUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class ServiceItemsActivity : BaseBindingActivity<ActivityServiceItemsBinding>(), View.OnClickListener {

    override fun initView() {
        binding.settingsRowI.setOnClickListener(this)
        binding.settingsRowH.setOnClickListener(this)
        binding.settingsRowF.setOnClickListener(this)
        binding.settingsRowA.setOnClickListener(this)
        binding.settingsRowD.setOnClickListener(this)
        binding.settingsRowG.setOnClickListener(this)
        binding.settingsRowE.setOnClickListener(this)
        binding.settingsRowB.setOnClickListener(this)
        binding.contentList.setOnClickListener(this)
        binding.iconImage.setOnClickListener(this)
        binding.settingsRowC.setOnClickListener(this)

        // Outside this channel the two rows are GONE and get no listener, so their onClick
        // branches are not reached.
        if (AppUtil.getChannel(this).startsWith("oppo")){
            binding.actionRowL.setOnClickListener(this)
            binding.actionRowM.setOnClickListener(this)
        }else{
            binding.actionRowL.visibility = View.GONE
            binding.actionRowM.visibility = View.GONE
        }

        // Only the change to unchecked is acted on; turning the switch on does nothing here.
        binding.switchToggle.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            // 当开关状态发生改变，被调用
            if (!isChecked) {
                TwoButtonDialog(this,object : TwoButtonDialog.TwoButtonListener{
                    override fun onPositive() {
                        // Setting the switch back on fires this listener again with isChecked
                        // true, which is ignored, so no second dialog opens.
                        binding.switchToggle.isChecked = true
                        }

                    override fun onNegative() {
                        // Runs on the IO dispatcher; the preference update is issued before any
                        // activity is finished or the process is ended.
                        lifecycleScope.launch(Dispatchers.IO) {
                            DataStoreUtil.updatePrivacy(this@ServiceItemsActivity,false)
                            for (it in CouponLifeCycle.activities){
                                it.finish()
                            }
                            // Ends the process with status 0, so nothing after this point runs.
                            exitProcess(0)
                        }
                    }

                }).show()
            }
        }

    }
    override fun onClick(v: View?) {
        // A null view or an ID not listed here matches no branch and does nothing; the icon image
        // is registered as a listener but has no branch.
        when(v?.id){
            R.id.settings_row_I -> {
                onBackPressed()
            }
            // Only reachable when the channel check in initView attached this listener.
            R.id.action_row_L -> {
                WebLauncher.openUrl(this, UrlConfig.userServerPageUrl(), false)
            }
            R.id.settings_row_H -> {
                WebLauncher.openUrl(this, UrlConfig.privacyPolicyPageUrl(), false)
            }
            R.id.settings_row_F -> {
                WebLauncher.openUrl(this, UrlConfig.privacyPolicyDetailUrl(), false)
            }
            R.id.settings_row_A -> {
                WebLauncher.openUrl(this, UrlConfig.agreementUrl(), false)
            }
            R.id.settings_row_D -> {
                WebLauncher.openUrl(this, UrlConfig.subscribeMemberUrl(), false)
            }
            R.id.settings_row_B -> {
                WebLauncher.openUrl(this, UrlConfig.privacyPolicyChildUrl(), false)
            }
            R.id.action_row_M -> {
                WebLauncher.openUrl(this, UrlConfig.permissionUseInfoUrl(), false)
            }
            R.id.content_list -> {
                WebLauncher.openUrl(this, UrlConfig.modelFilingUrl(), false)
            }
            R.id.settings_row_G -> {
                WebLauncher.openUrl(this, UrlConfig.personalInfoUrl(), false)
            }
            R.id.settings_row_E -> {
                WebLauncher.openUrl(this, UrlConfig.thirdPartyInfoUrl(), false)
            }
            R.id.settings_row_C -> {
                WebLauncher.openUrl(this, UrlConfig.airRuleUrl(), false)
            }

        }
    }

    override fun needsTranslucentStatus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_service_items
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, including each return from a page opened by one of the rows.
        DataReport.reportPageExpose("5", DALVOVIAApplication.uuid)
    }
}
