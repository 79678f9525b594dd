/*
 * Builds the user-contract query. App id, account id, account type and platform are always sent,
 * and google_id only when it is present.
 */
package app.subscribe.request

import android.text.TextUtils
import app.billing.model.UserContractReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class UserContractRequest(private val request: UserContractReqData) : SubRequest("/v2/sub/user/contract.json") {

    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)

        map["app_id"] = request.appId.toString()
        map["account_id"] = request.accountId
        map["account_type"] = request.accountType.toString()
        // Only a request.platform of exactly 1 gives "1"; every other value, including 0 or 2,
        // gives "3".
        map["platform"] = if (request.platform == 1) "1" else "3"
        if (!TextUtils.isEmpty(request.googleId)) map["google_id"] = request.googleId

        return map
    }

    override fun getTag(): String {
        return "talnenix_user_contract"
    }
}
