package app.billing.model

/** A failed subscription call: the server's (or the SDK's own) error code and its message. */
class ApiError(var code: String = "", var message: String = "") {

    val errorCode: String
        get() = code

    val errorMsg: String
        get() = message

    override fun toString(): String = "ApiError(code=$code, message=$message)"
}
