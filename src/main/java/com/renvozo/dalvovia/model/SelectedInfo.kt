/*
 * Holds one item parsed by Gson, with hand-written equals, hashCode and toString that replace the
 * data-class versions. equals and hashCode both use all thirteen properties, so equal objects
 * always share a hash, as hash-based collections require.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class SelectedInfo(
    val icon_img: String,
    val id: Int,
    val name: String,
    val width: Int,
    val height: Int,
    val sd_width: Int,
    val sd_height: Int,
    val sd_size_min: Int,
    val sd_size_max: Int,
    val specs: String,
    @SerializedName("is_hot") val isHot: Int,
    @SerializedName("photo_detail_url") val detailUrl: String,
    @SerializedName("photo_type") val photoType: Int

) {
    /**
     * Only the same exact class can match. After that, each property is checked in turn, and the
     * first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SelectedInfo

        if (icon_img != other.icon_img) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (sd_width != other.sd_width) return false
        if (sd_height != other.sd_height) return false
        if (sd_size_min != other.sd_size_min) return false
        if (sd_size_max != other.sd_size_max) return false
        if (specs != other.specs) return false
        if (isHot != other.isHot) return false
        if (detailUrl != other.detailUrl) return false
        return photoType == other.photoType
    }

    /**
     * Starts from id and folds in each other property with a multiply by 31, wrapping on Int
     * overflow. For example, two items that differ only in photoType, 5 versus 6, hash exactly one
     * apart, since photoType is added last.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + icon_img.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + sd_width
        result = 31 * result + sd_height
        result = 31 * result + sd_size_min
        result = 31 * result + sd_size_max
        result = 31 * result + specs.hashCode()
        result = 31 * result + isHot
        result = 31 * result + detailUrl.hashCode()
        result = 31 * result + photoType
        return result
    }

    /**
     * Wraps name, specs and detailUrl in single quotes; other values print bare.
     */
    override fun toString(): String {
        return "SelectedInfo(icon_img=$icon_img, id=$id, name='$name', width=$width, height=$height, " +
                "sd_width=$sd_width, sd_height=$sd_height, sd_size_min=$sd_size_min, sd_size_max=$sd_size_max, " +
                "specs='$specs', isHot=$isHot, detailUrl='$detailUrl', photoType=$photoType)"
    }
}
