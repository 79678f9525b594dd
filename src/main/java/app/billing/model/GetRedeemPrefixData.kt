/*
 * Response model for redeem code prefixes: one code length shared by the whole response, plus a
 * list of prefix rules, each giving a prefix and the start and end of its code range.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class GetRedeemPrefixData(
    /**
     * 位数
     */
    @SerializedName("redeem_code_length")
    val redeemCodeLength: Int = 0,
    /**
     * 前缀列表
     */
    @SerializedName("prefix_list")
    val prefixList: List<PrefixList> = listOf()
) {
    /**
     * One prefix rule; both range ends are held as strings rather than numbers, and the class
     * itself checks nothing.
     */
    data class PrefixList(
        /**
         * 前缀
         */
        @SerializedName("prefix_regular")
        val prefixRegular: String = "",
        /**
         * 码段范围起始
         */
        @SerializedName("prefix_code_start")
        val prefixCodeStart: String = "",
        /**
         * 码段范围结束
         */
        @SerializedName("prefix_code_end")
        val prefixCodeEnd: String = ""
    )
}
