/*
 * Lists the screens used for analytics; each constant carries the string that is actually
 * reported. Callers pass a constant, as the switch-account row does with SWITCH for its drop-down
 * click.
 */
package com.renvozo.library.account.analytics

/**
 * 页面类型
 */
enum class ScreenName(val screenName: String) {
    /**
     * 最近登录
     */
    RECENT("recent"),

    SSO("sso"),

    /**
     * Only the constructor string reaches reports. Renaming a constant changes no data, but
     * editing its string does.
     */
    HISTORY("history"),

    PLATFORM("platform"),

    SMS("sms"),

    QUICK("quick"),

    PASSWORD("password"),

    /**==================================注册相关页面定义================================**/

    /**
     * 手机号注册
     */
    PHONE_REGISTER("phone_register"),

    /**
     * 邮箱登录
     */
    EMAIL("email"),

    /**
     * 邮箱注册
     */
    EMAIL_REGISTER("email_register"),

    /**
     * SwitchAccount 相关统计上报界面
     */
    SWITCH("switch"),

    QUICK_BIND("quick_bind"),

    /**
     * 手机绑定
     */
    SMS_BIND("sms_bind"),

    /**
     * 手机解除绑定
     */
    SMS_UNBIND("sms_unbind"),

    SMS_VERIFY_PHONE("sms_verify_phone"),

    /**
     * 手机换绑
     */
    SMS_CHANGE_PHONE("sms_change_phone"),

    /**
     * 隐私授权
     */
    PRIVACY("privacy_alert"),

    /**
     * 邮箱解除绑定验证
     */
    EMAIL_VERIFY("email_verify"),

    /**
     * 手机号解除绑定验证
     */
    PHONE_VERIFY("phone_verify"),

    /**
     * 安全验证弹窗
     */
    VERIFY_CODE_ALERT("verifycode_alert"),


    /**
     * 短信验证解绑
     */
    SMS_VERIFY("sms_verify"),

    QUIT_SMS_ALERT("quit_sms_alert"),

    /**
     * 扫码授权登录
     */
    AUTH_LOGIN("scan"),

    /**
     * 授权登录权限弹框
     */
    PRIVACY_GAIN_POWER_POP("gain_power_pop"),


    /**
     * These four use mixed-case constant names unlike the rest; their reported values still come
     * from the string arguments alone.
     */
    YunPanOnekeyLogin("yunpan_login_auth"),
    YunPanSmsLogin("yunpan_sms_login_auth"),
    YunPanOnekeyAuth("yunpan_auth"),
    YunPanSmsAuth("yunpan_sms_auth")
}
