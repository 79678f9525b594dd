/*
 * Carries a page index; lint checks that switchPage stays within 0 to 2.
 */
package com.renvozo.dalvovia.model

import androidx.annotation.IntRange

data class EventInfo(
    @IntRange(from = 0, to = 2)
    var switchPage: Int
)
