/*
 * Decides once, then caches, whether Huawei account sign-in can be used on this device.
 * isSupported first asks an optional injected checker. If the checker gave no answer, it probes
 * for either of two HMS sign-in classes by reflection. The cached supportState is shared by every
 * caller, so a checker set after the first call is never consulted.
 */
package account.huawei

import com.renvozo.library.account.util.MeltaZaLog

/**
 * 判断华为账户SDK是否可用
 */
object HuaweiAvailability {

    const val SUPPORT_CODE = 111

    // -1: 未判定, 1: 支持, 0: 不支持
    private var supportState = -1
    /**
     * An exception thrown from isAvailable is swallowed and leaves the decision to the class
     * probes below.
     */
    var checker: HuaweiAvailabilityChecker? = null

    /**
     * 是否支持华为账户登录功能
     */
    @JvmStatic
    fun isSupported(): Boolean {
        // After the first call supportState is always 0 or 1, so every later call returns here.
        if (supportState != -1) {
            return supportState == 1
        }
        kotlin.runCatching {
            checker?.let {
                supportState = if (it.isAvailable()) 1 else 0
                MeltaZaLog.info("support huawei $supportState")
            }
        }

        kotlin.runCatching {
            if (supportState == -1) {
                Class.forName("com.huawei.hms.support.api.hwid.SignInHuaweiId")
                supportState = 1
                MeltaZaLog.info("Yes, support huawei")
            }
        }

        // Only this last probe can mark the device unsupported. If the first class is absent but
        // this one loads, the result is still 1.
        kotlin.runCatching {
            if (supportState == -1) {
                Class.forName("com.huawei.hms.support.hwid.result.AuthHuaweiId")
                supportState = 1
                MeltaZaLog.info("Yes, support huawei")
            }
        }.onFailure {
            supportState = 0
        }
        return supportState == 1
    }

}
