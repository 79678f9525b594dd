/*
 * Holds the user's place selection and loads the top level of the area list. loadAreaList asks
 * PlaceListLoader for the list; when that list has exactly one entry, it treats the entry as a
 * Country, records it as selectedCountry and returns that country's provinces instead.
 */
package com.renvozo.library.account.city.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renvozo.library.account.city.util.MeltaZaPlace
import com.renvozo.library.account.city.util.MeltaZaPlace.City
import com.renvozo.library.account.city.util.MeltaZaPlace.Country
import com.renvozo.library.account.city.util.MeltaZaPlace.Province
import com.renvozo.library.account.city.util.PlaceListLoader

class ChooseCityViewModel(application: Application) : AndroidViewModel(application) {
    val places = MutableLiveData<MeltaZaPlace?>()
    var selectedCountry: Country? = null
    var selectedProvince: Province? = null
    var selectedCity: City? = null

    /**
     * requestCate2 is passed on to the loader unchanged, and the third argument is always true.
     */
    fun loadAreaList(requestCate2: Boolean): List<Any>? {
        var areas: List<Any>? = PlaceListLoader.loadPlaceList(
            getApplication<Application>(),
            requestCate2,
            true
        )
        // 只有一个国家时直接列出它的省份
        if (areas?.size == 1) {
            // Assumes that a single entry is a Country, so any other type fails the cast. A null
            // list never matches size 1 and is returned as null.
            selectedCountry = areas[0] as Country?
            areas = selectedCountry!!.provinces
        }
        // Returns either the loader's list or the single country's provinces, which may be null.
        return areas
    }
}
