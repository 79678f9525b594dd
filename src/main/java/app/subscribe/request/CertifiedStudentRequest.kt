/*
 * Sends a student-certification call with app and account ids, and includes a cancel value only
 * when the caller supplies one.
 */
package app.subscribe.request

import android.text.TextUtils
import app.billing.model.CertifiedStudentData
import com.renvozo.library.talnenix.core.api.SubRequest

class CertifiedStudentRequest(private val request: CertifiedStudentData) :
    SubRequest("/v2/user/certified_student.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["app_id"] = request.appId
        params["account_id"] = request.accountId
        // TextUtils.isEmpty is true for null and for "", so the cancel key is left out in both
        // cases instead of being sent blank.
        if (!TextUtils.isEmpty(request.cancel)) {
            params["cancel"] = request.cancel
        }
        return params
    }

    override fun apiName(): String {
        return "talnenix_certified_student"
    }
}
