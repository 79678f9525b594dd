/*
 * Sub-flow step that builds the transfer payload for a PayRequestFlow, sends it, and advances the
 * chain whatever the outcome. handle assembles base_data from sandbox, device and screen-size
 * info, adding country codes only when privacy control is off. With no existing transferData, it
 * creates one from base_data alone. Otherwise it unpacks the big_data JSON: openParams is
 * flattened into base_data's open_params, and businessData becomes business_data. Each of these
 * keys is removed before big_data is serialised again. Callback stores the returned transferId on
 * success and calls finishFlow on both success and failure.
 */
package subscribe.request.flow

import app.billing.sdk.sub.core.config.AppSettings
import app.subscription.bridge.config.AppConfig
import log.core.Logger2
import app.subscribe.request.TransferDataRequest
import app.subscription.util.SystemUtils
import app.subscription.flow.SubFlow
import app.billing.model.ApiError
import app.billing.model.TransferData
import app.billing.model.TransferIdData
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.core.api.SubRequest
import com.renvozo.library.talnenix.core.gson.GsonUtils
import org.json.JSONObject

class TransferDataHandler : SubFlow<PayRequestFlow> {

    override fun handle(request: PayRequestFlow) {
        val baseData = JSONObject()
        baseData.put("is_sandbox", AppSettings.isSandbox.toString())
        baseData.put("device_type", 1)
        baseData.put("oper_system",SystemUtils.getScreenSizeType(AppConfig.getApplicationContext()))
        if (!AppConfig.isPrivacyControl()) {
            val country = JSONObject()
            country.put("register_country_code", "CN") //注册国家码
            country.put("sim_country_code", SystemUtils.getCountryCode(AppConfig.getApplicationContext())) //sim卡地区码
            country.put("system_country_code", SystemUtils.getLocaleCountry()) //系统地区码
            baseData.put("country_info", country)
        }
        // Stays empty unless big_data holds a businessData entry, so in every other case an
        // existing business_data is overwritten with an empty string.
        var businessDataJsonStr = ""
        if (request.request.transferData == null) {
            // A new transfer gets empty business_data and big_data strings.
            request.request.transferData = TransferData(baseData.toString(),"", "")
        } else {
            request.request.transferData!!.apply {
                Logger2.debug(
                    "TransferDataHandler", "transferData,${
                        (StringBuffer().let {
                            it.append("transferData[")
                            it.append(",base_data:${this.base_data}")
                            it.append(",business_data:$business_data")
                            it.append(",big_data:$big_data]")
                            it.toString()
                        })
                    }"
                )
            }
            // An empty big_data skips unpacking, but base_data and business_data are still
            // replaced below.
            if (request.request.transferData!!.big_data.isNotEmpty()) {
                // Parsed into a generic map, so Gson's defaults apply: nested objects arrive as
                // maps and numbers as doubles.
                val bigDataMap = GsonUtils.fromJson(
                    request.request.transferData!!.big_data,
                    HashMap::class.java
                ) as HashMap<String, Any?>?
                if (bigDataMap != null) {
                    // 解包openParams
                    if (bigDataMap.containsKey("openParams")) {
                        // A null openParams value skips building open_params, but the key is still
                        // removed below.
                        if (bigDataMap["openParams"] != null) {
                            // The value's toString is parsed again as JSON, so openParams is
                            // expected to hold a JSON object string.
                            val openParamsMap = GsonUtils.fromJson(
                                bigDataMap["openParams"].toString(),
                                HashMap::class.java
                            ) as HashMap<String, Any>?
                            val openParamsList = JSONObject()
                            openParamsMap?.let {
                                for (item in it) {
                                    // Values that parse as JSON are expanded one level. For
                                    // example, entry a with text {"k":1} becomes open_params.a =
                                    // {"k":1.0}, while entry b with plain text x is stored as "x".
                                    if (isJsonContainer(item.value.toString())) {
                                        val tempMap = GsonUtils.fromJson(
                                            item.value.toString(),
                                            HashMap::class.java
                                        ) as HashMap<String, Any>?
                                        val tempMapJson = JSONObject()
                                        tempMap?.let {
                                            for (key in it) {
                                                // Nested values are stored as parsed, with no
                                                // further expansion.
                                                tempMapJson.put(key.key.toString(), key.value)
                                            }
                                        }
                                        openParamsList.put(item.key.toString(), tempMapJson)
                                    } else {
                                        openParamsList.put(item.key.toString(), item.value)
                                    }
                                }
                            }
                            baseData.put("open_params", openParamsList)
                        }
                        // 移除原bigData
                        bigDataMap.remove("openParams")
                    }
                    // 解包businessData
                    if (bigDataMap.containsKey("businessData")) {
                        // A string businessData is used verbatim, any other non-null value is
                        // serialised with Gson, and null yields an empty string.
                        businessDataJsonStr = bigDataMap["businessData"]?.let { if (it is String) it else GsonUtils.gson().toJson(it) } ?: ""
                        // 移除原bigData
                        bigDataMap.remove("businessData")
                    }
                }
                // Rewritten without the unpacked keys; if bigDataMap is null, Gson writes the JSON
                // text null.
                request.request.transferData!!.big_data = GsonUtils.gson().toJson(bigDataMap)
            }
            // 更新解包的字段信息
            request.request.transferData?.base_data =
                baseData.toString()
            request.request.transferData?.business_data = businessDataJsonStr
        }
        // The !! holds because a missing transferData was created above.
        TransferDataRequest(request.request.transferData!!).executeWithOption(
            Callback(request),
            TransferIdData::class.java,
            false
        )
    }

    class Callback(private val flow: PayRequestFlow) : TalneNix.ResultCallback<TransferIdData> {
        override fun onFailure(error: ApiError) {
            // Failure does not stop the chain: the flow advances without a transferId.
            flow.finishFlow()
        }

        override fun onSuccess(requestBody: TransferIdData) {
            flow.request.transferId = requestBody.transferId
            flow.finishFlow()
        }
    }

    /**
     * Returns true only for a JSON object or array; primitives, JSON null and text that raises
     * JsonSyntaxException all give false.
     */
    fun isJsonContainer(str: String): Boolean {
        try {
            val jsonElement = JsonParser().parse(str)
            return jsonElement.isJsonObject || jsonElement.isJsonArray
        } catch (ignore: JsonSyntaxException) {
        }
        return false
    }
}
