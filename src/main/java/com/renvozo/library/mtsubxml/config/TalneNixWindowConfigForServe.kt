/*
 * Holds the settings for one subscription window as a serializable object, with a default for each
 * constructor field so callers set only what differs. Two defaults are read when an instance is
 * built: isOversea from AppConfig.isOverseas and appScene from ConfigStore's current key, so later
 * changes to either are not reflected. The theme resource is resolved through ConfigStore each
 * time themePathInt is read.
 */
package com.renvozo.library.mtsubxml.config

import androidx.annotation.Keep
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.config.ConfigStore
import java.io.Serializable

/**
 * As a data class, equals, hashCode, copy and toString use only the constructor fields;
 * themePathInt is declared in the body, so it is left out of them and copy() gives it the default
 * theme again. The callback and functionModel are transient, so Java serialization does not write
 * them.
 */
@Keep
data class TalneNixWindowConfigForServe(
    var appId: Long = -1, //会员分配的客户标识.
    var vipGroupId: String = "", //会员分配的每个客户下不同策划方案标识.
    var entranceBizCode: String = "", //入口业务 code
    var themeKey: String = "",
    var headBackgroundImage: String = "",
    var headBackgroundMultiLanguageImage: String = "",
    var alertBackgroundImage: String = "",

    //vip 中心相关配置
    var vipManagerImage: String = "",
    var vipManagerMultiLanguageImage: String = "",

    var isFillBigData: Boolean = false,
    @Transient
    var vipWindowCallback: TalneNixXml.VipWindowCallback? = null,

    var isFillBigDataAll: Boolean = false,
    var entranceBizCodeGroup: String = "",

    var vipLogoImage: String = "", //vip logo
    var vipLogoMultiLanguageImage: String = "",

    //支付窗配置相关
    var contactUsViewVisible: Boolean = true, //是否显示联系我们
    var friendBuyViewVisible: Boolean = false, //是否显示拼团购买
    var friendBuyColor: String = "", //拼团购买的颜色
    var faqViewVisible: Boolean = false,
    var redeemCodeViewVisible: Boolean = false, //是否显示兑换码按钮
    var renewalManagementVisible: Boolean = true, //是否显示管理续费按钮
    var vipPrivacyVisible: Boolean = true, //是否显示隐私政策
    var serviceViewVisible: Boolean = false, //是否显示客服中心

    var vipAgreementVisible: Boolean = true,
    var paySucceedDialogInvisible: Boolean = true, //是否不显示支付成功弹窗
    var retainDialogVisible: Boolean = false, //是否显示挽留弹窗.
    var googleToken: String = "",
    //兑换码相关参数
    var useRedeemCodeSuccessImage: String = "", //兑换码成功窗口图片
    var useRedeemCodeUserBackgroundImage: String = "", //兑换码用户拥有背景图

    var activityId: String = "",

    var bannerType: Int = 2,
    var subPayDialogStyleType: Int = 0,
    var payCheckDelayTime: Int = 5,
    var payDialogOkCountDown: Int = 10, //倒计时

    var isShowPayWindowByNewActivity: Boolean = false,

    var isOversea: Int = if (AppConfig.isOverseas) 1 else 0, //1 海外, 0 国内
    var mdBackgroundImage: String = "",
    var meidouIcon: String = "",

    var giftImage1: String = "",
    var giftImage2: String = "",

    var isDarkModel: Boolean = false, //是否是深色模式

    var vipAgreementUrl: String = "", //vip 协议页面的链接.

    var upLevelImage: String = "",

    //付费窗口背景图
    var headBackgroundImageForPayWindows: String = "",
    //多语言: 付费窗口背景图
    var headBackgroundMultiLanguageImageForPayWindows: String = "",
    // 我的VIP弹窗 头部背景图
    var headBackgroundImageForMYWindows: String = "",

    //VIP 中心背景图片配置
    var vipCenterBackgroundImage: String = "",

    //挽留弹窗图片
    var retainDialogPics: MutableList<Int> = ArrayList(),
    var callerType: String = "0",
    //场景
    var appScene: String = ConfigStore.instance.getCurrentKey(),

    @Keep
    @Transient
    var functionModel: FunctionModel = FunctionModel(),

    //点位参数
    var pointArgs: TalneNixWindowConfig.PointArgs = TalneNixWindowConfig.PointArgs()

) : Serializable {

    // Has no equals or hashCode of its own, so it compares by identity; two configs with different
    // FunctionModel instances are therefore unequal even when their codes and counts match.
    @Keep
    class FunctionModel {

        @Keep
        var functionCode: String = ""

        @Keep
        var functionCount: Int = 1
    }

    // themeKey 有对应的主题时优先使用该主题
    var themePathInt: Int = R.style.talnenix_default_theme
        get() {
            // Looks up themeKey in the getWindowVersions map on every read, so a theme registered
            // after construction is picked up. The as Int? cast gives null for a missing key, but
            // it throws ClassCastException if the stored value is not an Int.
            var style = ConfigStore.instance.getWindowVersions()[themeKey] as Int?
            if (style != null) return style
            // With no style for themeKey, this returns the stored value, which is
            // talnenix_default_theme unless set.
            return field
        }
}
