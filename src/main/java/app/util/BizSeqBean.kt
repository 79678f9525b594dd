/*
 * Gson model that maps the JSON key biz_seq onto bizSeq, which starts as an empty string.
 */
package app.util

import com.google.gson.annotations.SerializedName

class BizSeqBean {
    @SerializedName("biz_seq")
    val bizSeq: String = ""
}
