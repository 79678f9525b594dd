/*
 * Requests the entrance list, sending only an app_id written into the code.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

class EntranceListRequest : SubRequest("/v2/entrance/list.json") {
    /**
     * Takes no input, so every call builds the same one-entry map.
     */
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(2)
        param["app_id"] = "YOUR_APP_ID"
        return param
    }

    override fun apiName(): String {
        return "talnenix_entrance_list"
    }

}
