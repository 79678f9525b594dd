/*
 * Builds parameters for the products-by-biz-code call. App id, entrance code and the
 * promotion-verify flag come from the constructor, while platform and purchased product ids are
 * read from AppConfig on every getParams call.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.api.SubRequest

class EntranceByBizCodeRequest(private val appId: String, private val entranceBizCode: String, private val verifyUserPromotion: Boolean, platform: TalneNixAppOptions.Channel) : SubRequest("/v1/meidou/entrance/products_by_biz_code.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["app_id"] = appId
        map["entrance_biz_code"] = entranceBizCode
        map["platform"] = if (!AppConfig.isOverseas) "1" else "3"
        map["verify_user_promotion"] = verifyUserPromotion.toString()

        val only = AppConfig.getPurchasedProductIds()
        // purchased_product_ids is sent only when AppConfig returns a non-null value; a null
        // result leaves the key out.
        only?.let { map["purchased_product_ids"] = it }
        return map
    }

    override fun getTag(): String {
        return "talnenix_md_entrance_by_biz_code"
    }
}
