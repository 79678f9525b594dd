/*
 * Shows a settings screen that loads stored preferences and the current server environment into a
 * radio group and two switches, keeps the user's changes in the three fields, and persists them
 * only when the summary text is tapped, then restarts the app from SplashActivity. The fields are
 * written by both the preference collector and the widget listeners. The screen also shows build
 * identifiers and opens web pages through WebLauncher.
 */
package com.renvozo.dalvovia.ui.config

import android.content.Intent
import analytics.core.Teemo
import app.eva.channel.Eva
import app.sign.config.UrlConfig
import app.toast.ToastHelper
import app.webjump.WebLauncher
import androidx.lifecycle.lifecycleScope
import com.renvozo.library.application.BaseApplication
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.databinding.ActivityAppConfigBinding
import com.renvozo.dalvovia.ui.SplashActivity
import com.renvozo.dalvovia.utilities.DataStoreUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

class AppConfigActivity : BaseBindingActivity<ActivityAppConfigBinding>() {
    // Server environment index (0..4); it is stored as index + 1
    private var environment = 1
    private var privacy = false
    private var cameraEnabled = false
    private var testUrl = "mtec://mtui/web?url=https://m5.example/m5/static/nativecall/test.html"

    override fun getLayoutId(): Int {
        return R.layout.activity_app_config
    }

    override fun initView() {
        binding.backImage.setOnClickListener {
            onBackPressed()
        }
        val versionInfo = "versioncode: 10402\n" +
                "uuid:${DALVOVIAApplication.uuid}\n" +
                "gid:${Teemo.getGid()}\n" +
                "buildNo:${Eva.getEvaInfo(BaseApplication.getBaseApplication()).buildNumber}\n" +
                "channel:${Eva.getChannel2(BaseApplication.getBaseApplication())}"
        binding.versionText.text = versionInfo

        // The collector runs for each value the preferences flow emits, and each emission
        // overwrites the fields and resets the widgets.
        lifecycleScope.launch(Dispatchers.IO) {
            DataStoreUtil.readPreferences(baseContext).collect {
                privacy = it.privacy
                cameraEnabled = it.enableCamera
                withContext(Dispatchers.Main) {
                    binding.notifySwitch.isChecked = it.enableCamera
                    // The switch shows the inverse of privacy, so checked means privacy is false;
                    // the listener inverts it back.
                    binding.autoLoginSwitch.isChecked = !it.privacy
                    // The environment comes from UrlConfig rather than the stored preference; a
                    // value outside 0..4 leaves the radio group as it was.
                    environment = UrlConfig.getEnvironment()
                    when (environment) {
                        0 -> binding.modeGroup.check(R.id.debug)
                        1 -> binding.modeGroup.check(R.id.rc)
                        2 -> binding.modeGroup.check(R.id.product)
                        3 -> binding.modeGroup.check(R.id.online)
                        4 -> binding.modeGroup.check(R.id.pre)
                    }
                }
            }
        }

        // Checking a button from code in the collector also fires this listener, which writes back
        // the same index.
        binding.modeGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.debug -> {
                    environment = 0
                }
                R.id.rc -> {
                    environment = 1
                }
                R.id.product -> {
                    environment = 2
                }
                R.id.online -> {
                    environment = 3
                }
                R.id.pre -> {
                    environment = 4
                }
            }
        }
        binding.autoLoginSwitch.setOnCheckedChangeListener { _, isChecked ->
            privacy = !isChecked
        }
        binding.notifySwitch.setOnCheckedChangeListener { _, isChecked ->
            cameraEnabled = isChecked
        }
        // Leaves the screen without saving any changes.
        binding.titleText.setOnClickListener {
            finish()
        }
        binding.summaryText.setOnClickListener {
            // The three writes run in order on the IO dispatcher, and the restart begins only
            // after all of them finish.
            lifecycleScope.launch(Dispatchers.IO) {
                DataStoreUtil.updatePrivacy(baseContext, privacy)
                // Converts the index to its stored form, so rc (index 1) is saved as 2.
                DataStoreUtil.updateNetworkType(baseContext, environment + 1)
                DataStoreUtil.updateCameraConfig(baseContext, cameraEnabled)
                withContext(Dispatchers.Main) {
                    ToastHelper.showText("更新配置文件成功")
                    // Restart from the splash screen so the new configuration is loaded
                    val intent = Intent(baseContext, SplashActivity::class.java)
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    startActivity(intent)
                    // Ends the current process right after the splash launch is queued, so the app
                    // starts again with the saved settings.
                    exitProcess(0)
                }
            }
        }
        binding.footerText.setOnClickListener {
            WebLauncher.openUrl(this, testUrl, false)
        }
        // Opens whatever text is in the server field as a URL; nothing is saved.
        binding.saveButton.setOnClickListener {
            WebLauncher.openUrl(this, binding.serverEditText.text.toString(), false)
        }
    }

    override fun isFullScreen(): Boolean {
        return false
    }
}
