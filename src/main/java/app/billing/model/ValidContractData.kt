/*
 * Gson model for the valid-contract answer: a nullable "data" list of nullable ContractItem
 * entries. Each entry carries a contract's amount, validity times, product, period, status,
 * currency and receiver fields. Callers must check both the list and each entry for null, because
 * a missing key or a JSON null gives null at either level.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ValidContractData(
    @SerializedName("data")
    val `data`: List<ContractItem?>? = null
) {
    /**
     * Every parameter defaults to 0 or an empty string, so Kotlin emits a no-argument constructor
     * and Gson leaves absent keys at those values. A time of 0 can therefore mean that the key was
     * missing.
     */
    data class ContractItem(
        @SerializedName("contract_id")
        val contractId: Long = 0,
        @SerializedName("plan_amount")
        val planAmount: Long = 0,
        @SerializedName("valid_time")
        val validTime: Long = 0,
        @SerializedName("invalid_time")
        val invalidTime: Long = 0,
        @SerializedName("money_unit")
        val moneyUnit: String = "",
        @SerializedName("product_name")
        val productName: String = "",
        @SerializedName("sub_period")
        val subPeriod: Int = 0,
        @SerializedName("sub_period_duration")
        val subPeriodDuration: Int = 0,
        @SerializedName("user_contract_status")
        val userContractStatus: Int = 0,
        @SerializedName("money_symbol")
        val moneySymbol: String = "",
        @SerializedName("commodity_id")
        val commodityId: String = "",
        @SerializedName("receiver_type")
        val receiverType: Long = 0,
        @SerializedName("receiver_id")
        val receiverId: Long = 0,
        @SerializedName("receiver_gid")
        val receiverGid: Long = 0,
        @SerializedName("next_withhold_time")
        val nextWithholdTime: Long = 0
    ) {
        /**
         * Output is labelled ListData and lists all fifteen fields in declaration order, under
         * their JSON key names.
         */
        override fun toString(): String {
            return "ListData(" +
                    "contract_id=$contractId, " +
                    "plan_amount=$planAmount, " +
                    "valid_time=$validTime, " +
                    "invalid_time=$invalidTime, " +
                    "money_unit=$moneyUnit, " +
                    "product_name=$productName, " +
                    "sub_period=$subPeriod, " +
                    "sub_period_duration=$subPeriodDuration, " +
                    "user_contract_status=$userContractStatus, " +
                    "money_symbol=$moneySymbol, " +
                    "commodity_id=$commodityId, " +
                    "receiver_type=$receiverType, " +
                    "receiver_id=$receiverId, " +
                    "receiver_gid=$receiverGid, " +
                    "next_withhold_time=$nextWithholdTime)"
        }
    }

    /**
     * Output is labelled GetValidContractData, and a null list prints as data=null.
     */
    override fun toString(): String {
        return "GetValidContractData(data=$data)"
    }
}
