package account.huawei

/**
 * 华为 SDK 的支持判定器
 */
interface HuaweiAvailabilityChecker {

    /**
     * 判断 当前设备是否支持华为SDK
     */
    fun isAvailable(): Boolean
}
