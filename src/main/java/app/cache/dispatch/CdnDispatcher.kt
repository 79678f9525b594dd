/*
 * Stores the current CDN dispatch settings and a monitor mode, and turns them into backup host
 * lookups, PCDN checks, monitor setup and chain registration. Call setDispatchBean before
 * applyRequestChain, because registration reads the PCDN flag from the stored bean. dispatchBean
 * is volatile, so readers on other threads see the latest bean.
 */
package app.cache.dispatch

import android.os.Build
import app.cache.config2.RequestOptions
import app.cache.monitor.CacheMonitor
import app.cache.monitor.CollectGate
import app.cache.monitor.LogBuffer
import com.renvozo.lib.videocache3.bean.DispatchCdnBean
import com.renvozo.lib.videocache3.chain.QingCDNChain
import video.cache.core.VideoCacheLog

object CdnDispatcher  {

    @Volatile
    private var dispatchBean: DispatchCdnBean? = null

    private var mode: Int = -1

    fun getBackupHosts(host: String): List<String>? {
        return dispatchBean?.cdn_backup_hosts?.get(host)
    }

    /**
     * True only when baishan_pcdn_enable equals 2. A null bean gives false.
     */
    val isBaishanPcdn
        get() = dispatchBean?.baishan_pcdn_enable == 2

    val monitorMode
        get() = mode

    fun isBaishanPcdnHost(host: String): Boolean {
        return dispatchBean?.baishan_pcdn_hosts?.containsKey(host) ?: false
    }

    fun configMonitor(level: Int, queueSize: Int) {

        // Any level except -2 needs Android O or later; on older versions the call returns before
        // changing the gate, the buffer or the monitor. Level -2, which turns monitoring off,
        // passes on every version.
        if (level != -2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (VideoCacheLog.instance.isLoggable()) {
                VideoCacheLog.logDebug("configVideoCacheMonitor current sdk version not support")
            }
            return
        }

        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("configVideoCacheMonitor $level $queueSize")
        }

        // The gate mode and buffer size are set before the handler is started or released.
        CollectGate.mode = level
        LogBuffer.maxSize = queueSize

        // -2 表示关闭监控
        if (level != -2) {
            CacheMonitor.ensureHandler()
        } else {
            CacheMonitor.release()
        }

    }

    var monitorEnabled: Boolean = false
        private set

    /**
     * Mode 1 gives configMonitor(5, 150) and mode 2 gives configMonitor(-1, 1000). Mode 0 and all
     * other values do nothing.
     */
    private fun handleMode(value: Int) {
        if (value == 0) {
            return
        }
        if (value == 1) {
            configMonitor(5, 150)
        }
        if (value == 2) {
            configMonitor(-1, 1000)
        }
    }

    private fun configureChain(requestOptions: RequestOptions) {
        // 注册chain
        val enableIp = isBaishanPcdn
        // The chain is always registered, but it is started only when PCDN is enabled.
        QingCDNChain.register(requestOptions.context, enableIp)
        if (enableIp) {
            QingCDNChain.start(requestOptions.context)
        }
    }

    fun setDispatchBean(bean: DispatchCdnBean?) {
        this.dispatchBean = bean
    }

    /**
     * This only stores the value that monitorMode returns; a mode takes effect only through
     * applyMode.
     */
    fun setMonitorMode(value: Int) {
        this.mode = value
    }

    fun applyRequestChain(requestOptions: RequestOptions) {
        configureChain(requestOptions)
    }

    fun applyMode(value: Int) {
        handleMode(value)
    }

    fun getDispatchBean(): DispatchCdnBean? {
        return dispatchBean
    }
}
