/*
 * Holds an arbitrary payload with a status code and optional okhttp3 Headers; equality and hashing
 * compare all three.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class AgentData(@SerializedName("data")val data: Any,
                @SerializedName("statusCode")val statusCode: Number,
                @SerializedName("header")val header: okhttp3.Headers?){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgentData) return false

        if (data != other.data) return false
        // Number equality is type-sensitive: an Int 200 and a Long 200 are not equal.
        if (statusCode != other.statusCode) return false
        if (header != other.header) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        result = 31 * result + statusCode.hashCode()
        // A null header contributes 0 to the hash.
        result = 31 * result + (header?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AgentData(data=$data, statusCode=$statusCode, header=$header)"
    }

}
