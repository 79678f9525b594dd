package app.billing.model

/** A failed subscription call: the server's (or the SDK's own) error code and its message. */
class ApiError(var code: String = "", var message: String = "") {
    /** Set from the pay SDK's result: whether the payment has come to its end. */
    var payFinish = false


    val errorCode: String
        get() = code

    val errorMsg: String
        get() = message

    override fun toString(): String = "ApiError(code=$code, message=$message)"
}
