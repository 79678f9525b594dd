/*
 * Describes a product list read from JSON by Gson, with each property bound to the key in its
 * SerializedName. Parsing starts at ProductListData, whose two lists hold ListData entries. Each
 * entry nests price, promotion, tier, checkbox and text blocks as the smaller classes below. Every
 * constructor property has a default, so a key missing from the JSON leaves that default in place.
 * Nothing here computes anything; callers read the values and may change only the three var
 * fields.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor property has a default, Kotlin emits a no-arg constructor, which Gson
 * uses, so absent keys keep the defaults shown. A key that is present with JSON null is still
 * written through reflection and can leave null in a property typed as non-null.
 */
data class ProductListData(
    @SerializedName("data") val data: List<ListData> = emptyList()
) {

    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * copy and toString. Gson still fills it by reflection from the products key even though it is
     * a val. It holds the same ListData type as data, and it stays an empty list when the payload
     * sends only the data key.
     */
    @SerializedName("products")
    val products: List<ListData> = emptyList()

    /**
     * One product entry. preferred, payScene and quantity default to -1, so a missing key can be
     * told apart from a sent 0. promotionSwitch defaults to 1 and, like preferred, is a var;
     * changing either after parsing changes equals and hashCode. combinationProduct nests another
     * ListData of the same shape. upLevelsIsOpen has no SerializedName, so Gson maps it by its
     * field name under the configured naming policy; JvmField exposes it as a plain field with no
     * getter. Blocks with default instances, such as checkBox, commodityConfig and meidouRights,
     * hold those instances when their keys are missing.
     */
    data class ListData(
        @SerializedName("product_id") val productId:String = "",
        @SerializedName("app_id") val appId: String = "",
        @SerializedName("platform") val platform: Int = 0,
        @SerializedName("country_code") val countryCode:String = "",
        @SerializedName("product_type") val productType: Int = 0,
        @SerializedName("product_style") val productStyle: Int = 0,
        @SerializedName("sub_period") val subPeriod: Int = 0,
        @SerializedName("sub_period_duration") val subPeriodDuration:Int = 0,
        @SerializedName("third_product_id") val thirdProductId:String = "",
        @SerializedName("sub_period_desc") val subPeriodDesc:String = "",
        @SerializedName("group_id") val groupId:String = "",
        @SerializedName("third_group_id") val thirdGroupId:String = "",
        @SerializedName("product_name") val productName:String = "",
        @SerializedName("product_desc") val productDesc:String = "",
        @SerializedName("label_old_user") val labelOldUser:String = "",
        @SerializedName("label_new_user") val labelNewUser:String = "",
        @SerializedName("common_desc") val commonDesc:String = "",
        @SerializedName("customize_desc") val customizeDesc:String = "",
        @SerializedName("promotion_banner") val promotionBanner:String = "",
        @SerializedName("mating_desc") val matingDesc:String = "",
        @SerializedName("assist_desc") val assistDesc:String = "",
        @SerializedName("group_name") val groupName:String = "",
        @SerializedName("product_status") val productStatus:Int = 0,
        @SerializedName("preferred") var preferred: Int = -1,
        @SerializedName("member_type") val memberType:Int = 0,
        @SerializedName("countdown_flag") val countdownFlag:Int = 0,
        @SerializedName("countdown_time") val countdownTime:Long = 0L,
        @SerializedName("price_show_text") val priceShowText:String = "",
        @SerializedName("price_delete_line_text") val priceDeleteLineText:String = "",
        @SerializedName("product_price") val productPrice: ProductPrice? = null,
        @SerializedName("pay_scene") val payScene:Int = -1,
        @SerializedName("title") val title:String = "",
        @SerializedName("explain") val explain:String = "",
        @SerializedName("explain_line") val explainLine:Boolean = false,
        @SerializedName("quantity") val quantity:Int = -1,
        @SerializedName("promote_product_price") val promoteProductPrice: PromoteProductPrice? = null,
        @SerializedName("promotions") val promotions: List<PromotionData>? = null,
        @SerializedName("button_explain") val buttonExplain: ButtonExplain? = null,
        @SerializedName("combination_product") val combinationProduct: ListData? = null,
        @SerializedName("promotion_explain") val promotionExplain: String = "",
        @SerializedName("promotion_close_explain") val promotionCloseExplain: String = "",
        @SerializedName("promotion_switch") var promotionSwitch: Int = 1,
        @SerializedName("bottom_explain") val bottomExplain: BottomExplain? = null,
        @SerializedName("check_box") val checkBox: CheckBoxInfo = CheckBoxInfo(),
        @SerializedName("meidou_quantity") val meidouQuantity:Long = 0L,
        @SerializedName("commodity_config") val commodityConfig:CommodityConfig = CommodityConfig(),
        @SerializedName("up_levels") val upLevels: List<UpLevel>? = null,
        @JvmField val upLevelsIsOpen:Boolean = false,
        @SerializedName("coin_singular_value") val coinSingularValue:String = "",
        @SerializedName("coin_plular_value") val coinPlularValue:String = "",
        @SerializedName("outer_show_channel") val outerShowChannel: OuterShowChannel? = null,
        @SerializedName("popup_keys") val popupKeys:List<String> = emptyList(),
        @SerializedName("promotion_authority") val promotionAuthority: PromotionAuthority? = null,
        @SerializedName("meidou_rights") val meidouRights:MeidouRights = MeidouRights(),
        @SerializedName("protocol_info") val protocolInfo:ProtocolInfo = ProtocolInfo()
    )

    /**
     * Both strings default to empty when the protocol_info block or its keys are absent.
     */
    data class ProtocolInfo(
        @SerializedName("name") val name:String = "",
        @SerializedName("url") val url:String = ""
    )

    /**
     * count is kept as a String, not a number, so any arithmetic on it needs an explicit parse.
     */
    data class MeidouRights(
        @SerializedName("count") val count:String = "",
        @SerializedName("name") val name:String = "",
        @SerializedName("text") val text:String = "",
        @SerializedName("content") val content:String = "",
        @SerializedName("link_text") val linkText:String = "",
        @SerializedName("assist_desc") val assistDesc:String = ""
    )

    /**
     * promotionType defaults to -1 here but to 0 in PromotionData, so a missing value reads
     * differently in the two places.
     */
    data class PromotionAuthority(
        @SerializedName("promotion_type") val promotionType: Int = -1,  //促销类型
        @SerializedName("main_tip_text") val mainTipText:String = "",
        @SerializedName("second_tip_text") val secondTipText:String = "",
        @SerializedName("button_text") val buttonText:String = ""     //按钮
    )

    /**
     * All five values default to 0, so a missing commodity_config block and one sent with zeros
     * look the same; their meanings as units or limit kinds are not resolved here.
     */
    data class CommodityConfig(
        @SerializedName("count") val count:Int = 0,       //数量
        @SerializedName("unit") val unit:Int = 0,       //时长单位
        @SerializedName("limit_type") val limitType:Int = 0,      //限制类型
        @SerializedName("duration") val duration:Int = 0,      //时长
        @SerializedName("period") val period:Int = 0    //周期
    )

    /**
     * icon and icon2 are plain Int values paired with explain and explain2 respectively.
     */
    data class BottomExplain(
        @SerializedName("explain") val explain:String = "",
        @SerializedName("icon") val icon:Int = 0,
        @SerializedName("explain2") val explain2:String  = "",
        @SerializedName("icon2") val icon2:Int = 0
    )

    /**
     * Amounts are Long values with the unit and symbol kept as separate strings, so any scaling or
     * formatting for display is left to callers.
     */
    data class ProductPrice(
        @SerializedName("price") val price: Long = 0L,
        @SerializedName("single_price") val singlePrice: Long = 0L,
        @SerializedName("original_price") val originalPrice: Long = 0L,
        @SerializedName("money_unit") val moneyUnit: String = "",
        @SerializedName("money_symbol") val moneySymbol: String = ""
    )

    /**
     * Like ProductPrice but without singlePrice. priceShowFlag defaults to true, so the price
     * counts as shown unless the JSON sends false.
     */
    data class PromoteProductPrice(
        @SerializedName("price") val price:Long = 0L,
        @SerializedName("original_price") val originalPrice:Long =0L,
        @SerializedName("money_unit") val moneyUnit:String = "",
        @SerializedName("money_symbol") val moneySymbol:String = "",
        @SerializedName("price_explain") val priceExplain:String = "",
        @SerializedName("price_show_flag") val priceShowFlag:Boolean = true, // 价格是否显示
        @SerializedName("product_price_explain") val productPriceExplain:String = ""    //商品价格说明
        )

    /**
     * One tier in ListData.upLevels that reuses ButtonExplain and CheckBoxInfo. Its preferred is a
     * var defaulting to 0, not the -1 used by ListData.preferred.
     */
    data class UpLevel(
        @SerializedName("level_name") val levelName:String = "",
        @SerializedName("level_period") val levelPeriod:Int = 0,      //周期
        @SerializedName("level_quantity") val levelQuantity:Int = 0,
        @SerializedName("original_price") val originalPrice:Long = 0L,
        @SerializedName("price") val price:Long = 0L,
        @SerializedName("level_desc") val levelDesc:String = "",
        @SerializedName("preferred") var preferred: Int = 0,    //推荐类型
        @SerializedName("money_symbol") val moneySymbol:String = "",
        @SerializedName("button_explain") val buttonExplain: ButtonExplain? = null,
        @SerializedName("check_box") val checkBox: CheckBoxInfo = CheckBoxInfo()
    )

    /**
     * One entry of ListData.promotions. The price and duration blocks stay null when absent, and
     * outerShowChannel reuses the same type used on ListData.
     */
    data class PromotionData(
        @SerializedName("promotion_id") val promotionId:Long = 0L,
        @SerializedName("promotion_name") val promotionName:String = "",
        @SerializedName("third_promotion_code") val thirdPromotionCode:String = "",
        @SerializedName("promotion_type") val promotionType:Int = 0,
        @SerializedName("promotion_price") val promotionPrice: PromotionPrice? = null,
        @SerializedName("promotion_duration") val promotionDuration: PromotionDuration? = null,
        @SerializedName("outer_show_channel") val outerShowChannel: OuterShowChannel? = null
    ) {

        // Nested inside PromotionData, so outside code names it PromotionData.PromotionPrice; it
        // carries the same price, symbol and unit trio as ProductPrice, without an original price.
        data class PromotionPrice(
            @SerializedName("price") val price:Long = 0L,
            @SerializedName("money_symbol") val moneySymbol:String = "",
            @SerializedName("money_unit") val moneyUnit:String = ""
        )

        // duration and period both default to 0 when the block is present but its keys are
        // missing.
        data class PromotionDuration(
            @SerializedName("duration") val duration:Int = 0,
            @SerializedName("period") val period:Int = 0
        )
    }

    /**
     * Shared by ListData and UpLevel. The trailing comma after extraExplain is allowed in Kotlin
     * parameter lists and has no effect.
     */
    data class ButtonExplain(
        @SerializedName("main_explain") val mainExplain:String = "",
        @SerializedName("extra_explain") val extraExplain:String = "",
    )

    /**
     * showFlag defaults to false while mustCheck defaults to true, so a missing check_box block
     * yields a box that is not shown but is still marked as required.
     */
    data class CheckBoxInfo(
        @SerializedName("show_flag") val showFlag:Boolean = false,
        @SerializedName("must_check") val mustCheck:Boolean = true,       //是否强制选中
        @SerializedName("explain") val explain:String = "",
        @SerializedName("link_words") val linkWords:String = "",
        @SerializedName("question_mark_flag") val questionMarkFlag:Boolean = false,
        @SerializedName("link_url") val linkUrl:String = "",
        @SerializedName("check_tips") val checkTips:String = "",
        @SerializedName("protocol_words") val protocolWords:String = "",
        @SerializedName("protocol_type") val protocolType:Int = 0, //协议类型
    )

    /**
     * Shared by ListData and PromotionData; each string is empty when its key is absent.
     */
    data class OuterShowChannel(
        @SerializedName("pay_channel") val payChannel:String = "",
        @SerializedName("marketing_tip") val marketingTip:String = "",
        @SerializedName("channel_name") val channelName:String = ""
    )

}
