/*
 * Gson request body asking for materials by id, with client details beside them. The ids and
 * client id come through the constructor, and the other fields are mutable properties set
 * afterwards. equals and hashCode are written by hand so that array contents, not array identity,
 * decide equality.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 *  {
 *          "materialIds": ["123", "456"],
 *          "bizClientId": "clientId",
 *          "bizVersionName": "1.5.0",
 *          "bizPreviewMode": 1,
 *          "bizComponentVersion": "3.4.1",
 *          "bizClientOs": "android",
 *          "bizClientModel": "vivo x80"
 *    }
 */
data class MDMaterialReqData(
    @SerializedName("materialIds")
    val materialIds: Array<String>,
    @SerializedName("bizClientId")
    val bizClientId: String
) {
    /**
     * Properties declared in the body are outside the generated toString, copy and componentN
     * functions, so copy() resets them to their defaults; only the hand-written equals and
     * hashCode include them.
     */
    @SerializedName("bizVersionName")
    var bizVersionName: String = ""

    @SerializedName("bizPreviewMode")
    var bizPreviewMode: Int = 0

    @SerializedName("bizComponentVersion")
    var bizComponentVersion: String = ""

    @SerializedName("bizClientOs")
    var bizClientOs: String = ""

    @SerializedName("bizClientModel")
    var bizClientModel: String = ""

    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MDMaterialReqData

        if (!materialIds.contentEquals(other.materialIds)) return false
        if (bizClientId != other.bizClientId) return false
        if (bizVersionName != other.bizVersionName) return false
        if (bizPreviewMode != other.bizPreviewMode) return false
        if (bizComponentVersion != other.bizComponentVersion) return false
        if (bizClientOs != other.bizClientOs) return false
        if (bizClientModel != other.bizClientModel) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same seven fields that equals compares, in the same order, with the usual
        // multiply-by-31 step; bizPreviewMode is an Int, so it is added directly without
        // hashCode().
        var result = materialIds.contentHashCode()
        result = 31 * result + bizClientId.hashCode()
        result = 31 * result + bizVersionName.hashCode()
        result = 31 * result + bizPreviewMode
        result = 31 * result + bizComponentVersion.hashCode()
        result = 31 * result + bizClientOs.hashCode()
        result = 31 * result + bizClientModel.hashCode()
        return result
    }
}
