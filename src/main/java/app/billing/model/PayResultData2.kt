package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * Result carrying success and click flags, with an optional error attached afterwards.
 */
class PayResultData2(@SerializedName("isSucceed") val isSucceed: Boolean, @SerializedName("isClick") val isClick: Boolean) {

    /**
     * Mutable and set after construction; it is ignored by equals, hashCode and toString.
     */
    @SerializedName("errorData")
    var errorData: ApiError? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayResultData2) return false

        if (isSucceed != other.isSucceed) return false
        if (isClick != other.isClick) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (isSucceed) 1 else 0
        result = 31 * result + (if (isClick) 1 else 0)
        return result
    }

    override fun toString(): String {
        // Prints the name PayResultData without the 2 suffix and omits errorData.
        return "PayResultData(isSucceed=$isSucceed, isClick=$isClick)"
    }

}
