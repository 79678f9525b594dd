/*
 * Gson model for a list of banner categories read from the "data" key, each category carrying its
 * type and two lists of BannerMaterial entries. Every constructor parameter has a default, so
 * Kotlin also generates a no-argument constructor, and keys absent from the JSON keep their
 * defaults. Equality and hashing are value-based at both levels.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class BannersData(@SerializedName("data")val banners: List<BannerData> = listOf()){

    /**
     * One category; its name and business code are private and surface only through equals,
     * hashCode and toString.
     */
    class BannerData(
        @SerializedName("category_name")
        private var categoryName: String = "",
        @SerializedName("entrance_biz_code")
        private var entranceBizCode: String = "",
        @SerializedName("category_type")
        val categoryType: Int = 1,
        @SerializedName("scribe_banner_list")
        val scribeBannerList: List<GetBannerData.Banner.BannerMaterial> = listOf(),
        @SerializedName("meidou_banner_list")
        val meidouBannerList: List<GetBannerData.Banner.BannerMaterial> = listOf()
    ){
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BannerData) return false

            if (categoryName != other.categoryName) return false
            if (entranceBizCode != other.entranceBizCode) return false
            if (categoryType != other.categoryType) return false
            if (scribeBannerList != other.scribeBannerList) return false
            if (meidouBannerList != other.meidouBannerList) return false

            return true
        }

        override fun hashCode(): Int {
            var result = categoryName.hashCode()
            result = 31 * result + entranceBizCode.hashCode()
            result = 31 * result + categoryType
            result = 31 * result + scribeBannerList.hashCode()
            result = 31 * result + meidouBannerList.hashCode()
            return result
        }

        override fun toString(): String {
            return "BannerData(category_name=$categoryName, entrance_biz_code=$entranceBizCode, category_type=$categoryType, scribe_banner_list=$scribeBannerList, meidou_banner_list=$meidouBannerList)"
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannersData) return false

        if (banners != other.banners) return false

        return true
    }

    override fun hashCode(): Int {
        // Delegates to the list hash, so equal lists in the same order give equal hashes.
        return banners.hashCode()
    }

    override fun toString(): String {
        // Prints the JSON key name data rather than banners.
        return "BannersData(data=$banners)"
    }

}
