/*
 * Holds mutable, defaulted settings for the subscription windows and can be carried across Java
 * serialization. Ten values come through the constructor and the rest are body properties set
 * afterwards. The callback is transient, so it is not written out and is null after
 * deserialization. The oversea flag is read from AppConfig once, when an instance is created.
 */
package com.renvozo.library.mtsubxml

import app.subscription.bridge.config.AppConfig
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Kotlin builds equals, hashCode, toString and copy from the constructor parameters only, so two
 * instances that differ only in body properties compare equal, and copy() puts every body property
 * back to its default.
 */
data class TalneNixWindowConfig(
    var appId: Long = -1, // appID
    var vipGroupId: String = "", // 会员组Id或在线配置中key
    var entranceBizCode: String = "", // 入口号，不分地区，或在线配置中key
    var themePath: Int = R.style.talnenix_default_theme, // 主题样式
    var headBackgroundImage: Int = -1, // 我的会员头部背景图
    var alertBackgroundImage: Int = -1, // 弹窗背景图
    var vipManagerImage: Int = -1, // 会员管理中心 --管理 图标
    var bannerType: BannerStyleType = BannerStyleType.CAROUSEL, // 设置轮播类型
    var pointArgs: PointArgs = PointArgs(), // 用于配置数据上报所需参数
    @Transient
    var vipWindowCallback: TalneNixXml.VipWindowCallback? = null
) : Serializable {

    var entranceBizCodeGroup: String = "" // 入口号组，用于指定多个地区的入口号配置
    var headBackgroundImageForMYWindows: Int = -1 // 我的会员头部背景图
    var headBackgroundImageForPayWindows: Int = -1 // 支付框头部背景图
    var vipCenterBackgroundImage: Int = -1 // 支付框商品背景图
    var vipLogoImage: Int = 0 // 会员logo图
    var subPayDialogStyleType: Int = 0 // 购买样式
    var contactUsViewVisible: Boolean = true
    var isShowPayWindowByNewActivity: Boolean = false // 是否显示新窗口 true：显示 false：平层显示
    var vipAgreementVisible: Boolean = true // 会员协议是否可见
    var friendBuyViewVisible: Boolean = false // 会员管理页是否显示"帮好友订阅"
    var friendBuyColor: String = "" // "帮好友订阅"的颜色
    var faqViewVisible: Boolean = false // 会员管理页是否显示"常见问题"
    var serviceViewVisible: Boolean = false // 会员管理页是否显示"服务"
    var useRedeemCodeSuccessImage: Int = 0 // 使用兑换码背景图
    var retainDialogVisible: Boolean = false // 退出支付框弹窗引导
    var retainDialogPics: MutableList<Int> = arrayListOf() // 退出支付框弹窗引导显示图片
    var mdBackgroundImage: Int = -1 // 赠送美豆背景图
    var isDarkModel: Boolean = false // 是否使用夜间模式
    var googleToken: String = "" // 可配置访问接口的google token
    var renewalManagementVisible: Boolean = true // 会员管理页是否显示续费管理
    var vipPrivacyVisible: Boolean = true // 是否展示隐私传达弹窗
    var paySucceedDialogInvisible: Boolean = true // 是否隐藏支付成功后弹窗
    var isFillBigData: Boolean = false // 打点是否填充支付/点击参数
    var isFillBigDataAll: Boolean = false // 打点是否填充所有参数
    var activityId: String = "" // 运营活动Id
    var payCheckDelayTime: Int = 5 // 请求sdk查询支付请求延时
    var payDialogOkCountDown: Int = 10 // 支付完成，回退请求sdk查询支付倒计时
    var redeemCodeViewVisible: Boolean = false // "中台兑换码" 是否显示
    var useRedeemCodeUserBackgroundImage: Int = 0 // 中台兑换码 底部背景图
    // app的地区配置,0 国内 ，1 国外
    var isOversea: Int = if (AppConfig.isOverseas) 1 else 0
    // 当前app的功能Code
    var functionCode: String = ""
    // 功能次数
    var functionCount: Int = 1

    var upLevelImage = ""
    var giftImage1 = ""
    var giftImage2 = ""
    var meidouIcon = ""
    var vipAgreementUrl = ""
    /**
     * Chooses the banner layout; bannerType defaults to CAROUSEL.
     */
    enum class BannerStyleType {
        SIMPLE,
        CAROUSEL,
    }

    /**
     * Plain class, not a data class, so it compares by identity; as pointArgs is a constructor
     * parameter, two configs with separately built PointArgs are unequal even when their fields
     * match. It is Serializable so that it can be written out as part of the config.
     */
    class PointArgs : Serializable {
        var touch = -1 // 触发入口
        var location = -1 // 营销位置
        var materialId: String = "" //物料Id
        var modelId: String = ""
        var functionId: String = ""
        var source = -1 // 来源
        /**
         * ConcurrentHashMap throws on null keys or values, so callers must drop or replace nulls
         * before putting entries; this holds for transferData too.
         */
        var customParams: ConcurrentHashMap<String, String> = ConcurrentHashMap(0) // 自定义
        var transferData: ConcurrentHashMap<String, String> = ConcurrentHashMap(0)
        var activity: String = "" //活动
    }
}
