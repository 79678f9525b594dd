/*
 * Describes an event sampling configuration as a Gson-mapped record, holding an event source, an
 * optional event id and an integer sample rate.
 */
package com.renvozo.library.datafinder.cloud

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

private class InternalCloudController {
    /**
     * 事件采样配置
     */
    @Keep
    data class EventSampleBean(
        @SerializedName("event_source") val eventSource: String,
        @SerializedName("event_id") val eventId: String? = null,
        @SerializedName("sample_rate") val sampleRate: Int
    )
}
