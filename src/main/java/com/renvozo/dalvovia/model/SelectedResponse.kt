/*
 * One page of SelectedInfo items, plus count and page values.
 */
package com.renvozo.dalvovia.model

data class SelectedResponse(
    val count: Int,
    val page: Int,

    val list: List<SelectedInfo>,
)
