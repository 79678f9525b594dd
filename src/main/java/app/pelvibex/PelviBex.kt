/*
 * Singleton that owns the process-wide CloudConfig and the config file in the app's files
 * directory. init stores the builder, fills the config from the file, and then, in the main
 * process only, requests fresh config through DataFinder. A response with code 1 or 2 is written
 * back to the file but not parsed into the in-memory config, so it takes effect the next time
 * loadConfig runs. Until init has supplied an application, the file and network methods return
 * early and the config keeps its defaults.
 */
package app.pelvibex

import android.app.Application
import android.os.Build
import com.renvozo.library.appcia.control.MTControlBean
import com.renvozo.library.datafinder.IPelviBexCallback
import app.datafinder.DataFinder
import app.eva.channel.Eva
import app.file.DeviceInfo2
import app.device.info.FileUtils
import app.file.GsonHelper
import app.log.Logger2
import app.config.CloudConfigItem
import java.io.File
import java.nio.charset.StandardCharsets

object PelviBex : CloudConfigItem {

    /**
     * Loading comes before fetching, so getConfig reflects the saved file even when the network
     * request is skipped or fails.
     */
    fun init(config: PelviBex.ConfigBuilder) {
        configBuilder = config
        loadConfig()
        fetchConfig()
    }

    fun fetchConfig() {
        val app = configBuilder?.application ?: return

        // Other processes keep the config loaded from the file but never start a request, so only
        // the main process rewrites the file.
        val isMainProcess = DeviceInfo2.isMainProcess(app)
        if (!isMainProcess) {
            Logger2.log(TAG, "isMainProcess false, ignore fetchControlConfig")
            return
        }

        DataFinder.queryPelviBexWithDefaults(
            DataFinder.INSTANCE, buildRequestParams(), ConfigCallback(), null, false, null, 0, 0L, 124, null
        )
    }

    fun getConfig(): CloudConfig {
        return config
    }

    /**
     * Returns "{}" when no application is set; otherwise every value is put into the map as a
     * string before the map is serialized to JSON.
     */
    fun buildRequestParams(): String {
        val app = configBuilder?.application ?: return "{}"
        val versionCode = DeviceInfo2.getVersionCode(app)
        val channel = Eva.getChannel2(app)
        val osVersion = Build.VERSION.SDK_INT
        val brand = DeviceInfo2.getBrand()
        val phoneModel = DeviceInfo2.getDeviceModel()
        val sdkVersion = 3005002L
        val params = HashMap<String, String>(10)
        params["app_version"] = "$versionCode"
        params["channel"] = "$channel"
        params["brand"] = brand
        params["device_model"] = phoneModel
        params["os_version"] = "$osVersion"
        params["sdk_version"] = "$sdkVersion"
        return GsonHelper.toJson3(params)
    }

    /**
     * Codes 1 and 2 are treated as success and the body is persisted; any other code is only
     * logged.
     */
    private class ConfigCallback : IPelviBexCallback {
        override fun onCallback(
            errorCode: Int,
            body: ByteArray,
            stampA: Int,
            stampB: Int,
            usedCache: Boolean
        ) {
            when (errorCode) {
                1,
                2 -> {
                    try {
                        val config = String(body, StandardCharsets.UTF_8)
                        saveConfig(config)
                    } catch (e: Throwable) {
                        // Decode or write errors are logged and not rethrown, so the existing file
                        // and config stay in place.
                        Logger2.logError(TAG, e, "")
                    }
                }
                else -> {
                    Logger2.log(
                        TAG,
                        "$stampA, $stampB, $usedCache $body"
                    )
                }

            }
        }
    }

    fun loadConfig() {
        val app = configBuilder?.application ?: return
        val configFile = File(app.filesDir, "mtac_cc_config")
        val configJson = FileUtils.mmapGetFileString(configFile)
        // Keeps the raw file text before it is passed through ResponseParser, so getConfigJson
        // returns the stored text, not the parsed form.
        cachedJson = configJson
        val fixedConfigJson = MTControlBean.ResponseParser.parseResponse(configJson)
        config.parseConfig(fixedConfigJson)
    }

    /**
     * Overwrites the whole file, but does not update config or cachedJson in memory.
     */
    private fun saveConfig(configJson: String) {
        val app = configBuilder?.application ?: return
        Logger2.log(TAG, "fetchControlConfig: $configJson")
        val configFile = File(app.filesDir, "mtac_cc_config")
        FileUtils.writeFileString(configFile, configJson)
    }

    private const val TAG = "MTPelviBex"
    private var configBuilder: PelviBex.ConfigBuilder? = null
    private var config: CloudConfig = CloudConfig()
    /**
     * Holds the raw text from the last loadConfig, or "" if it has never run.
     */
    var cachedJson = ""
        private set

    class ConfigBuilder {
        var application: Application? = null

        fun withApplication(application: Application): ConfigBuilder {
            this.application = application
            return this
        }

        fun withEnabled(enabled: Boolean): PelviBex.ConfigBuilder {
            return this
        }
    }

    /**
     * Reads the file anew on each call, so after a fetch it can return newer text than
     * getConfigJson.
     */
    override fun getConfigFromFile(): String {
        val app = configBuilder?.application ?: return ""
        val configFile = File(app.filesDir, "mtac_cc_config")
        return FileUtils.mmapGetFileString(configFile)
    }

    override fun getConfigJson(): String {
        return cachedJson
    }
}
