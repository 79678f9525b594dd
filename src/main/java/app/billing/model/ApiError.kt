package app.billing.model

/** A failed subscription call: the server's (or the SDK's own) error code and its message. */
class ApiError(var code: String = "", var message: String = "") {
    /** Set from the pay SDK's result: whether the payment has come to its end. */
    var payFinish = false

    /** The pay SDK came to the end of a payment that failed: its result is worth checking again. */
    val needCheckResult: Boolean
        get() = payFinish

    /** A payment that came to its end and failed may be offered again. */
    val isRetryable: Boolean
        get() = payFinish


    val errorCode: String
        get() = code

    val errorMsg: String
        get() = message

    override fun toString(): String = "ApiError(code=$code, message=$message)"
}
