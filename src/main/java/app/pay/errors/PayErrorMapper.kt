/*
 * Maps a payment failure's type, subtype and message to one result code and writes it back into
 * the event as its subtype. Checks run in a fixed order and the first match wins: type checks come
 * before subtype checks, and those come before message checks.
 */
package app.pay.errors

import com.renvozo.pay.event.PayResultEvent

object PayErrorMapper {
    fun mapErrorCode(type: Int, subType: Int, message: String): Int {
        // Example: type 40 with subType 50 returns 7003, because this check runs first.
        if (type == 40 || type == 41) {
            return 7003
        }

        if (subType == 20 || subType == 50) {
            return if (subType == 20) 20 else 7002
        }

        if (subType == 103 || subType == 205019 || subType == 205044) {
            return subType
        }

        // Message matches are case-sensitive and tried in order. A message holding both "{8000}"
        // and "timeout" returns 7001, not 7403.
        if (message.contains("{5000}") && message.contains("重复请求")) {
            return 7000
        }
        if (message.contains("支付未完成")) {
            return 7023
        }
        if (message.contains("网络连接异常")) {
            return 7024
        }
        if (message.contains("{8000}")) {
            return 7001
        }
        if (message.contains("{4000}") && message.contains("系统繁忙")) {
            return 7004
        }
        if (message.contains("errCode=-1")) {
            return 7005
        }
        if (message.contains("{4000}") && message.contains("out_trade_no")) {
            return 7006
        }
        if (message.contains("Connection reset") || message.contains("connection reset") || message.contains("to connect to api.payment.example") || message.contains("Software caused connection abort") || message.contains("No address associated with hostname")) {
            return 7401
        }
        if (message.contains("error during system call") || message.contains("CertPathValidatorException")) {
            return 7402
        }
        if (message.contains("timeout") || message.contains("time out")) {
            return 7403
        }

        // If nothing matched, a subtype of 0 becomes 7404 and any other subtype is kept as it is.
        return if (subType == 0) 7404 else subType
    }

    /**
     * Changes the passed event in place and returns that same instance. Type and message stay
     * unchanged.
     */
    fun normalizeEvent(event: PayResultEvent): PayResultEvent {
        val type = event.getType()
        val subType = event.getSubType()
        val message = event.getMessage()

        val mappedSubType = mapErrorCode(type, subType, message)
        event.setSubType(mappedSubType)

        return event
    }
}
