/*
 * Data Gson fills with two titles, a list of ShowItems rows and optional tips. Neither class has
 * constructor parameters, so every field is a body val with a default that Gson overwrites, and
 * the hand-written equals, hashCode and toString cover every field.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class UserRightsInfoData  {
    @SerializedName("main_title")
    val mainTitle = ""
    @SerializedName("sub_title")
    val subTitle = ""
    @SerializedName("show_items")
    val showItems : List<ShowItems> = listOf()
    @SerializedName("show_tips")
    val showTips: List<String> ?= null

    /**
     * One row of key, value and light words, each empty by default.
     */
    class ShowItems{
        @SerializedName("key")
        val key = ""
        @SerializedName("value")
        val value = ""
        @SerializedName("light_words")
        val lightWords = ""
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShowItems) return false

            if (key != other.key) return false
            if (value != other.value) return false
            if (lightWords != other.lightWords) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines key, value and lightWords with 31 multipliers, the same three fields that
            // equals compares.
            var result = key.hashCode()
            result = 31 * result + value.hashCode()
            result = 31 * result + lightWords.hashCode()
            return result
        }

        override fun toString(): String {
            return "ShowItems(key=$key, value=$value, light_words=$lightWords)"
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserRightsInfoData) return false

        if (mainTitle != other.mainTitle) return false
        if (subTitle != other.subTitle) return false
        // List equality compares rows elementwise in order, so it relies on ShowItems.equals.
        if (showItems != other.showItems) return false
        if (showTips != other.showTips) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mainTitle.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + showItems.hashCode()
        // A null showTips contributes 0 to the hash, and equals treats two null tip lists as
        // equal.
        result = 31 * result + (showTips?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserRightsInfoData(main_title=$mainTitle, sub_title=$subTitle, show_items=$showItems, show_tips=$showTips)"
    }
}
