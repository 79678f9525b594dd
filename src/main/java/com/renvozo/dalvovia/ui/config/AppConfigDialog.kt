/*
 * Shows build and device identifiers, loads the saved privacy and camera preferences into two
 * switches, and lets the user pick one of three environments. The switch and radio listeners only
 * update three fields. Nothing is saved until the footer text is tapped, which writes all three
 * values to DataStore, clears the push config and restarts the process. The other text views and
 * the save button open a web page and dismiss the dialog.
 */
package com.renvozo.dalvovia.ui.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import analytics.core.Teemo
import app.eva.channel.Eva
import app.finance.FinanceSdk
import lib.shared.push.PushConfigUtil
import app.sign.config.UrlConfig
import app.system.AppRestarter
import app.system.log.AppLogger
import app.toast.ToastHelper
import app.webjump.WebLauncher
import com.renvozo.library.application.BaseApplication
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.DialogAppConfigBinding
import com.renvozo.dalvovia.utilities.DataStoreUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppConfigDialog : DialogFragment() {
    private lateinit var mBinding: DialogAppConfigBinding

    /**
     * 为隐私设置准备的全局变量
     */
    private var optOutFlag: Boolean = false

    /**
     * 为强制开启相机设置准备的全局变量
     */
    private var forceFlag: Boolean = false

    /**
     * 为环境变更设置准备的全局变量
     */
    private var configType: Int = 1
    /**
     * Opened by the hint text through FinanceSdk rather than WebLauncher.
     */
    private var mtfUrl = "https://web.example/m5/static/nativecall/mtf.html"
    /**
     * Opened by the value text through WebLauncher.
     */
    private var testUrl =
        "mtec://mtui/web?url=https://web.example/m5/static/nativecall/test.html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, or it is not applied.
        setStyle(STYLE_NORMAL, R.style.SampleDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here because DialogFragment adds it to the dialog window
        // itself.
        mBinding = DialogAppConfigBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val versionStr = "versioncode: 10402\n" +
                "uuid:${DALVOVIAApplication.uuid}\n" + "gid:${Teemo.getGid()}\n" +
                "buildNo:${Eva.getEvaInfo(BaseApplication.getBaseApplication()).buildNumber}\n" +
                "channel:${Eva.getChannel2(BaseApplication.getBaseApplication())}"
        mBinding.titleText.text = versionStr
        // The flow is collected off the main thread, but the switches are set on Main because
        // views may only be touched there; collectLatest drops an unfinished block when a newer
        // value arrives.
        context?.let { ctx ->
            lifecycleScope.launch(Dispatchers.IO) {
                DataStoreUtil.readPreferences(ctx).collectLatest {
                    optOutFlag = it.privacy
                    forceFlag = it.enableCamera
                    launch(Dispatchers.Main) {
                        mBinding.enableSwitch.isChecked = it.enableCamera
                        // This switch is the inverse of the stored flag, so privacy=true leaves it
                        // off. Setting it also fires the listener below, which writes the same
                        // value back into optOutFlag.
                        mBinding.secondSwitch.isChecked = !it.privacy
                    }
                }
            }
        }
        // 初始化环境设置
        configType = UrlConfig.getEnvironment()
        // An environment value other than 0, 1 or 2 leaves no radio checked, and configType keeps
        // that value unless the user picks one.
        when (configType) {
            0 -> mBinding.modeGroup.check(R.id.radio_test)
            1 -> mBinding.modeGroup.check(R.id.radio_pre)
            2 -> mBinding.modeGroup.check(R.id.radio_online)
            else -> {
            }
        }
        // The codes match the initial mapping above: test is 0, pre is 1 and online is 2.
        mBinding.modeGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_online -> configType = 2
                R.id.radio_pre -> configType = 1
                R.id.radio_test -> configType = 0
                else -> {
                }
            }
        }
        mBinding.secondSwitch.setOnCheckedChangeListener { _, isChecked ->
            optOutFlag = !isChecked
        }
        mBinding.enableSwitch.setOnCheckedChangeListener { _, isChecked ->
            forceFlag = isChecked
        }
        mBinding.subtitleText.setOnClickListener {
            dismiss()
        }
        mBinding.footerText.setOnClickListener {
            // This scope is not tied to the fragment, so the writes are not cancelled by
            // dismiss(). The restart below runs only after the writes have finished.
            val ctx = context
            CoroutineScope(Dispatchers.IO).launch {
                ctx?.let {
                    DataStoreUtil.updatePrivacy(it, optOutFlag)
                    DataStoreUtil.updateNetworkType(it, configType)
                    DataStoreUtil.updateCameraConfig(it, forceFlag)
                }
                // The push config is cleared only after the writes, just before the restart, so
                // the new process starts without it.
                withContext(Dispatchers.Main) {
                    //重启应用
                    PushConfigUtil.clearPreferences(ctx, "MTPushInnerConfig")
                    AppRestarter.restartProcess(ctx, true)
                }
            }
            // Dismissing and showing the toast happen at once, before the background writes and
            // restart have finished.
            dismiss()
            ToastHelper.showText("更新配置文件成功")
        }
        // The value text opens the fixed test page and then closes the dialog.
        mBinding.valueText.setOnClickListener {
            AppLogger.log("ConfigDialog", "")
            WebLauncher.openUrl(context, testUrl, false)
            dismiss()
        }
        mBinding.hintText.setOnClickListener {
            FinanceSdk.openWebUrl(mtfUrl)
            dismiss()
        }

        mBinding.saveButton.setOnClickListener {
            // Whatever is typed into the input is opened as an address, with no checking here.
            WebLauncher.openUrl(context, mBinding.nameInput.text.toString(), false)
            dismiss()
        }
    }

    companion object
}
