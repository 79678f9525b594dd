/*
 * Models a chosen place as up to four nullable levels (country, province, city and county), each a
 * Parcelable that Gson can fill from JSON through its SerializedName fields. When parsed, the
 * levels form a tree: Country holds provinces, Province holds cities and City holds counties. Each
 * level parcels only its id and name, so child lists come back null after a parcel round trip.
 * Each level treats two instances as equal when their ids match. The outer place compares all four
 * levels, while its hash and text form cover only country, province and city.
 */
package com.renvozo.library.account.city.util

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Levels are parceled in the order country, province, city, county, and the private parcel
 * constructor reads them back in that order, so the two must change together.
 */
class MeltaZaPlace : Parcelable {
    val country: Country?
    var province: Province? = null
    var city: City? = null
        /**
         * The setter is private, so city can only be given through the constructor.
         */
        private set
    var county: County? = null

    /**
     * County defaults to null, so a three-argument call leaves it empty.
     */
    constructor(country: Country?, province: Province?, city: City?, county: County? = null) {
        this.country = country
        this.province = province
        this.city = city
        this.county = county
    }

    /**
     * Each level is read with its own class loader, so readParcelable finds that class's static
     * CREATOR field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(Country::class.java.classLoader),
        parcel.readParcelable(Province::class.java.classLoader),
        parcel.readParcelable(City::class.java.classLoader),
        parcel.readParcelable(County::class.java.classLoader)
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing runtime classes means an instance of a subclass never equals a plain
        // MeltaZaPlace.
        if (other == null || this.javaClass != other.javaClass) {
            return false
        }
        val place = other as MeltaZaPlace
        if (country != place.country) {
            return false
        }
        if (province != place.province) {
            return false
        }
        if (city != place.city) {
            return false
        }
        return county == place.county
    }

    /**
     * County is left out of the hash, so places that differ only by county share a hash but still
     * differ in equals. Level hashes are their ids, so country 1, province 2, city 3 gives
     * (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = country?.hashCode() ?: 0
        result = 31 * result + (province?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        return result
    }

    /**
     * County is not included in this text.
     */
    override fun toString(): String {
        return "Place{" +
                "country=" + country +
                ", province=" + province +
                ", city=" + city +
                '}'
    }

    /**
     * Null levels are written as null markers and read back as null by readParcelable.
     */
    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeParcelable(country, i)
        dest.writeParcelable(province, i)
        dest.writeParcelable(city, i)
        dest.writeParcelable(county, i)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Holds only an id and a name; the parcel order is id first, then name.
     */
    class County : Parcelable {
        @SerializedName("id")
        val id: Int

        @SerializedName("name")
        val name: String

        constructor(id: Int, name: String) {
            this.id = id
            this.name = name
        }

        constructor(parcel: Parcel) {
            id = parcel.readInt()
            // A null name read from the parcel becomes an empty string.
            name = parcel.readString() ?: ""
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
        }

        /**
         * Android looks up the static CREATOR field, which the companion object exposes through
         * JvmField.
         */
        class CountyCreator : Parcelable.Creator<County> {
            override fun createFromParcel(parcel: Parcel): County {
                return County(parcel)
            }

            override fun newArray(i: Int): Array<County?> {
                return arrayOfNulls(i)
            }
        }

        companion object {
            @JvmField
            val CREATOR = CountyCreator()
        }

        override fun describeContents() = 0
    }

    /**
     * Equality, hash and order all depend only on id, so name and counties do not affect them.
     */
    class City : Parcelable, Comparable<City> {
        @SerializedName("id")
        val id: Int

        @SerializedName("name")
        val name: String

        @SerializedName("counties")
        val counties: List<County>?

        constructor(id: Int, name: String, counties: List<County>?) {
            this.id = id
            this.name = name
            this.counties = counties
        }

        /**
         * The counties list is not parceled, so a restored city always has null counties.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "", null)

        override fun compareTo(other: City): Int {
            // Ids are compared without subtraction, for example id 3 against id 5 returns -1.
            return if (id < other.id) -1 else if (id == other.id) 0 else 1
        }

        override fun equals(other: Any?): Boolean {
            return if (other is City) {
                other.id == id
            } else {
                // A non-City argument falls back to identity, which can never match this City, so
                // the result is false.
                super.equals(other)
            }
        }

        override fun hashCode(): Int {
            return id
        }

        override fun toString(): String {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}'
        }

        override fun writeToParcel(dest: Parcel, i: Int) {
            dest.writeInt(id)
            dest.writeString(name)
        }

        class CityCreator : Parcelable.Creator<City> {
            override fun createFromParcel(parcel: Parcel): City {
                return City(parcel)
            }

            override fun newArray(i: Int): Array<City?> {
                return arrayOfNulls(i)
            }
        }

        companion object {
            @JvmField
            val CREATOR = CityCreator()
        }

        override fun describeContents() = 0
    }

    /**
     * Like City, equality, hash and order use only id, and cities is not part of the parcel.
     */
    class Province : Parcelable, Comparable<Province> {
        @SerializedName("id")
        val id: Int

        @SerializedName("name")
        val name: String

        @SerializedName("cities")
        val cities: List<City>?

        constructor(id: Int, name: String, cities: List<City>?) {
            this.id = id
            this.name = name
            this.cities = cities
        }

        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "", null)

        override fun compareTo(other: Province): Int {
            // Returns the difference of the ids, for example 5 against 3 gives 2.
            return id - other.id
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Province) {
                other.id == id
            } else {
                super.equals(other)
            }
        }

        override fun hashCode(): Int {
            return id
        }

        override fun toString(): String {
            return "Province{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    '}'
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
        }

        class ProvinceCreator : Parcelable.Creator<Province> {
            override fun createFromParcel(parcel: Parcel): Province {
                return Province(parcel)
            }

            override fun newArray(i: Int): Array<Province?> {
                return arrayOfNulls(i)
            }
        }

        companion object {
            @JvmField
            val CREATOR = ProvinceCreator()
        }

        override fun describeContents() = 0
    }

    class Country : Parcelable, Comparable<Country> {
        @SerializedName("id")
        val id: Int

        @SerializedName("name")
        val name: String

        @SerializedName("provinces")
        val provinces: List<Province>?

        constructor(id: Int, name: String, provinces: List<Province>?) {
            this.id = id
            this.name = name
            this.provinces = provinces
        }

        /**
         * Provinces are not parceled, so a restored country has null provinces.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "", null)

        override fun compareTo(other: Country): Int {
            return id - other.id
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Country) {
                other.id == id
            } else {
                super.equals(other)
            }
        }

        override fun hashCode(): Int {
            return id
        }

        override fun toString(): String {
            return "Country{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}'
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
        }

        class CountryCreator : Parcelable.Creator<Country> {
            override fun createFromParcel(parcel: Parcel): Country {
                return Country(parcel)
            }

            override fun newArray(i: Int): Array<Country?> {
                return arrayOfNulls(i)
            }
        }

        companion object {
            @JvmField
            val CREATOR = CountryCreator()
        }

        override fun describeContents() = 0
    }

    /**
     * Builds places through the private parcel constructor, which reads four nested Parcelables.
     */
    class PlaceCreator : Parcelable.Creator<MeltaZaPlace> {
        override fun createFromParcel(parcel: Parcel): MeltaZaPlace {
            return MeltaZaPlace(parcel)
        }

        override fun newArray(i: Int): Array<MeltaZaPlace?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR = PlaceCreator()
    }
}
