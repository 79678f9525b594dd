/*
 * Builds the login request parameters from the inherited key, the gyuid and the carrier's
 * statistics name.
 */
package account.prefetch

import com.renvozo.library.account.open.MobileOperator

/**
 * Login token from the Getui SDK, sent together with its gyuid and operator.
 */
internal class DirectController(
    token: String,
    private val gyUid: String,
    private val mobileOperator: MobileOperator,
) : OperatorConfig(token) {

    override fun getParams(): Map<String, String> {
        val params = hashMapOf<String, String>()
        val external_token = key
        // A null or empty key yields an empty map instead of partial parameters.
        if (external_token.isNullOrEmpty()) {
            params.clear()
            return params
        }
        params["external_token"] = external_token
        params["gyuid"] = gyUid
        params["platform"] = MobileOperator
            .getStaticsOperatorName(mobileOperator)
        return params
    }

}
