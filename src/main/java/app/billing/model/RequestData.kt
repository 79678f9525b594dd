package app.billing.model

import com.google.gson.annotations.SerializedName

/** Student certification request: the app, the account and, when set, a cancel flag. */
class CertifiedStudentData(
    @SerializedName("app_id") val appId: String,
    @SerializedName("account_id") val accountId: String,
    @SerializedName("cancel") val cancel: String = ""
)

/** Products looked up by their ids (comma separated) in a country. */
class ProductIdsData(
    @SerializedName("product_ids") val productIds: String,
    @SerializedName("country_code") val countryCode: String = ""
)

/** Banners of an entrance, by its biz code and material partition type. */
class BannerByBizCodeData(
    @SerializedName("entrance_biz_code") val entranceBizCode: String,
    @SerializedName("material_partition_type") val materialPartitionType: String = ""
)

/** A Google Play renewal/level query for one order of one product. */
class GoogleRenewLevelData(
    @SerializedName("app_id") val appId: String,
    @SerializedName("google_order_Id") val googleOrderId: String,
    @SerializedName("product_id") val productId: String
)

/** The order that a virtual-currency settlement created. */
class PayMethod(@SerializedName("order_id") val beanOrderId: String = "")
