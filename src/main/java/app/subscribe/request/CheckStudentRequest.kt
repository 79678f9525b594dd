/*
 * Asks the check-student endpoint about one account, identified by app id and account id.
 */
package app.subscribe.request

import app.billing.model.CheckStudentReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class CheckStudentRequest(private val request: CheckStudentReqData) :
    SubRequest("/v2/user/check_student.json") {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(4)
        // app_id is stringified here, while account_id is already a String.
        param["app_id"] = request.app_id.toString()
        param["account_id"] = request.account_id
        return param
    }

    override fun apiName(): String {
        return "talnenix_check_student"
    }
}
