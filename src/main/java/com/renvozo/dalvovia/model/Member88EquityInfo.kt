/*
 * Holds only a non-null title; no JSON key mapping is declared.
 */
package com.renvozo.dalvovia.model

data class Member88EquityInfo(
    val title:String
)
