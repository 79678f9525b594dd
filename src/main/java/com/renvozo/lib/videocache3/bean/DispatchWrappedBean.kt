/*
 * Pairs an optional DispatchBean with its raw JSON and the time in milliseconds when the pair was
 * built.
 */
package com.renvozo.lib.videocache3.bean

import androidx.annotation.Keep
import com.renvozo.chaos.dispatcher.bean.DispatchBean

@Keep
data class DispatchWrappedBean(var bean: DispatchBean?, var rawJson: String, val addTime: Long = System.currentTimeMillis())
