/*
 * Gson model of an account balance response, keyed by the snake_case names in each SerializedName.
 * Gson fills fields by reflection, so the private setters and private fields still receive values.
 * Equality and hashing cover every field, including a nested list of per-day MDDayNum entries.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class AccountBalanceData{
    /**
     * One day/number pair from a balance list; two pairs are equal when both day and num are
     * equal.
     */
    class MDDayNum {
        @SerializedName("day")
        var day: Int = 0
            private set
        @SerializedName("num")
        var num: Number = 0
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MDDayNum) return false

            if (day != other.day) return false
            // Number equality depends on the runtime type, so a num held as Int 0 and one held as
            // Double 0.0 compare unequal.
            if (num != other.num) return false

            return true
        }

        override fun hashCode(): Int {
            var result = day
            // With day=2 and an Int num of 5, result starts at 2 and becomes 31*2+5 = 67.
            result = 31 * result + num.hashCode()
            return result
        }

        override fun toString(): String {
            return "MDDayNum(day=$day, num=$num)"
        }
    }
    @SerializedName("total_amount")
    private var totalAmount: Number = 0
    @SerializedName("meidou_available_amount")
    var meidouAvailableAmount: Int = 0
        private set
    @SerializedName("meiye_available_amount")
    private var meiyeAvailableAmount: Number = 0
    @SerializedName("meiye_forever_amount")
    var meiyeForeverAmount: Int = 0
        private set
    @SerializedName("meiye_follow_amount")
    private var meiyeFollowAmount: Number = 0
    @SerializedName("my_credits")
    private var myCredits: String = ""
    @SerializedName("meiye_day_num_list")
    var meiyeDayNumList: List<MDDayNum> = listOf()
        private set
    @SerializedName("meiye_day_num_without_follow_list")
    private var meiyeDayNumWithoutFollowList: List<MDDayNum> = listOf()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountBalanceData) return false

        if (totalAmount != other.totalAmount) return false
        if (meidouAvailableAmount != other.meidouAvailableAmount) return false
        if (meiyeAvailableAmount != other.meiyeAvailableAmount) return false
        if (meiyeForeverAmount != other.meiyeForeverAmount) return false
        if (meiyeFollowAmount != other.meiyeFollowAmount) return false
        if (myCredits != other.myCredits) return false
        // List equality compares elements pairwise in order, using MDDayNum.equals for each entry.
        if (meiyeDayNumList != other.meiyeDayNumList) return false
        if (meiyeDayNumWithoutFollowList != other.meiyeDayNumWithoutFollowList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = totalAmount.hashCode()
        result = 31 * result + meidouAvailableAmount
        result = 31 * result + meiyeAvailableAmount.hashCode()
        result = 31 * result + meiyeForeverAmount
        result = 31 * result + meiyeFollowAmount.hashCode()
        result = 31 * result + myCredits.hashCode()
        result = 31 * result + meiyeDayNumList.hashCode()
        result = 31 * result + meiyeDayNumWithoutFollowList.hashCode()
        return result
    }

    override fun toString(): String {
        // The labels use the JSON key names rather than the Kotlin property names.
        return "AccountBalanceData(total_amount=$totalAmount, meidou_available_amount=$meidouAvailableAmount, meiye_available_amount=$meiyeAvailableAmount, meiye_forever_amount=$meiyeForeverAmount, meiye_follow_amount=$meiyeFollowAmount, my_credits=$myCredits, meiye_day_num_list=$meiyeDayNumList, meiye_day_num_without_follow_list=$meiyeDayNumWithoutFollowList)"
    }


}
