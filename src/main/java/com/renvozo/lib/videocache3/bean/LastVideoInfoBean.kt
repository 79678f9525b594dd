/*
 * Records a video's source name, length, optional mime type and real URL name.
 */
package com.renvozo.lib.videocache3.bean

import androidx.annotation.Keep

@Keep
data class LastVideoInfoBean(
    val sourceUrlName: String,

    var length: Int,

    var mime: String?,

    var realUrlName: String,
)
