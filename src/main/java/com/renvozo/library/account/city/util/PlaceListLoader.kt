package com.renvozo.library.account.city.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvozo.library.account.R

/**
 * The region list of the region picker (country, province, city, county), read from the raw
 * resource meltaza_places.json.
 */
object PlaceListLoader {

    /** Id of the country that a China-only pick keeps. */
    private const val CHINA_ID = 1

    /**
     * The countries, or only China when [chinaOnly]; without [withCounties] the county level is
     * dropped. Null when the list cannot be read.
     */
    @JvmStatic
    fun loadPlaceList(context: Context, chinaOnly: Boolean, withCounties: Boolean): List<Any>? {
        val countries: List<MeltaZaPlace.Country> = try {
            context.resources.openRawResource(R.raw.meltaza_places).reader(Charsets.UTF_8).use {
                Gson().fromJson(it, object : TypeToken<List<MeltaZaPlace.Country>>() {}.type)
            }
        } catch (e: Exception) {
            return null
        }
        return countries
            .filter { !chinaOnly || it.id == CHINA_ID }
            .map { if (withCounties) it else withoutCounties(it) }
    }

    private fun withoutCounties(country: MeltaZaPlace.Country) = MeltaZaPlace.Country(
        country.id, country.name,
        country.provinces?.map { province ->
            MeltaZaPlace.Province(province.id, province.name,
                province.cities?.map { MeltaZaPlace.City(it.id, it.name, null) })
        })
}
