/*
 * Gson model for a student check answer, in which is_student arrives as a string and
 * certified_time as a Long that defaults to 0.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class StudentCheckData(
    @SerializedName("is_student")
    val isStudent: String = "",
    @SerializedName("certified_time")
    val certifiedTime: Long = 0
) {
    override fun toString(): String {
        return "CheckStudentData(" +
                "is_student=$isStudent, " +
                "certified_time=$certifiedTime)"
    }
}
