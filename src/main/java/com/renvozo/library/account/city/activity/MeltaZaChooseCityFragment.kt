/*
 * Shows one level of the place hierarchy (countries, provinces, cities or counties) as a
 * RecyclerView list. Tapping an item that has children stores it in the activity-scoped
 * ChooseCityViewModel. It then replaces lly_body with a new fragment for those children and pushes
 * it on the back stack, so back returns to the previous level. Tapping a leaf builds a
 * MeltaZaPlace from the stored selections plus the tapped item and sets it on viewModel.places,
 * which the activity observes to finish. Selections are stored top-down, because each leaf handler
 * reads the selected* fields written at higher levels.
 */
package com.renvozo.library.account.city.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.ui.AccountUiConfig
import com.renvozo.library.account.R
import com.renvozo.library.account.city.util.MeltaZaPlace
import com.renvozo.library.account.city.viewmodel.ChooseCityViewModel

/**
 * 选择国家地区（行政级别：国家-省/直辖市-市-县）
 */
class MeltaZaChooseCityFragment(private val places: List<Any>? = null) : Fragment() {

    /**
     * Scoped to the activity, so every level fragment and the activity share the same selections
     * and the same places LiveData.
     */
    private val viewModel: ChooseCityViewModel by lazy {
        return@lazy ViewModelProvider(requireActivity())[ChooseCityViewModel::class.java]
    }

    /**
     * Built on first access in onCreateView. A null places list gives an adapter with zero items,
     * and the custom divider is applied only if the drawable resolves.
     */
    private val recyclerView: RecyclerView by lazy {
        RecyclerView(requireActivity()).apply {
            addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL).apply {
                ContextCompat.getDrawable(requireActivity(), R.drawable.meltaza_list_divider)?.let {
                    this.setDrawable(it)
                }
            })
            adapter = AddressAdapter(places ?: emptyList())
            layoutManager = LinearLayoutManager(requireActivity())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no list supplied, the host activity is finished; the empty RecyclerView is still
        // returned so onCreateView has a view.
        places ?: activity?.finish()
        return recyclerView
    }

    class AddressViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleView = rootView.findViewById<TextView>(R.id.tvw_item_title)
        val arrowView = rootView.findViewById<ImageView>(R.id.ivw_arrow)
    }

    /**
     * items is untyped. onBindViewHolder picks a binder by runtime type, and each binder wires the
     * click handler for that level.
     */
    inner class AddressAdapter(private val items: List<Any>) : RecyclerView.Adapter<AddressViewHolder>() {

        /**
         * A country with no provinces completes the choice at once, with only the country set.
         * Otherwise the country is stored for the lower levels and its provinces are shown. Going
         * back leaves the stored value in place until the next click at this level overwrites it.
         */
        private fun onCountryClick(country: MeltaZaPlace.Country, fragment: MeltaZaChooseCityFragment, view: View) {
            val children = country.provinces
            if (children.isNullOrEmpty()) {
                fragment.viewModel.places.value = MeltaZaPlace(country = country, province = null, city = null)
            } else {
                fragment.viewModel.selectedCountry = (country)
                fragment.activity?.run {
                    this.supportFragmentManager.beginTransaction()
                            .replace(R.id.lly_body, MeltaZaChooseCityFragment(country.provinces))
                            .addToBackStack("province")
                            .commitAllowingStateLoss()
                }
            }
        }

        /**
         * A leaf province pairs with selectedCountry as stored by onCountryClick. A province with
         * cities is stored, and its cities are pushed as the next level.
         */
        private fun onProvinceClick(province: MeltaZaPlace.Province, fragment: MeltaZaChooseCityFragment, view: View) {
            val children = province.cities
            if (children.isNullOrEmpty()) {
                fragment.viewModel.places.value = MeltaZaPlace(country = fragment.viewModel.selectedCountry,
                        province = province, city = null)
            } else {
                fragment.viewModel.selectedProvince = (province)
                fragment.activity?.run {
                    this.supportFragmentManager.beginTransaction()
                            .replace(R.id.lly_body, MeltaZaChooseCityFragment(children))
                            .addToBackStack("city")
                            .commitAllowingStateLoss()
                }
            }
        }

        /**
         * A leaf city takes its country and province from the ViewModel. A city with counties is
         * stored as selectedCity for onCountyClick.
         */
        private fun onCityClick(city: MeltaZaPlace.City, fragment: MeltaZaChooseCityFragment, view: View) {
            val children = city.counties
            if (children.isNullOrEmpty()) {
                fragment.viewModel.places.value = MeltaZaPlace(country = fragment.viewModel.selectedCountry,
                        province = fragment.viewModel.selectedProvince, city = city)
            } else {
                fragment.viewModel.selectedCity = (city)
                fragment.activity?.run {
                    this.supportFragmentManager.beginTransaction()
                            .replace(R.id.lly_body, MeltaZaChooseCityFragment(children))
                            .addToBackStack("county")
                            .commitAllowingStateLoss()
                }
            }
        }

        /**
         * Counties are always leaves, so this always sets a full four-level place built from the
         * three stored selections.
         */
        private fun onCountyClick(fragment: MeltaZaChooseCityFragment, county: MeltaZaPlace.County, view: View) {
            fragment.viewModel.places.value = MeltaZaPlace(country = fragment.viewModel.selectedCountry,
                    province = fragment.viewModel.selectedProvince, city = fragment.viewModel.selectedCity, county = county)
        }

        override fun getItemCount() = items.size

        /**
         * Each holder is rebound here whenever it is reused, so text, arrow and listener are all
         * reset on every bind.
         */
        override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
            when (val item = items[position]) {
                is MeltaZaPlace.Country -> bindCountry(item, holder)
                is MeltaZaPlace.Province -> bindProvince(item, holder)
                is MeltaZaPlace.City -> bindCity(item, holder)
                is MeltaZaPlace.County -> bindCounty(item, holder)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
            return AddressViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.meltaza_city_select_city_item, parent, false)
            )
        }

        /**
         * The arrow is GONE when SMS login is enabled or the logo is hidden. Otherwise it is
         * VISIBLE when the city has counties and INVISIBLE when it has none, keeping its space.
         * For example, with SMS login off, the logo shown and no counties, the result is
         * INVISIBLE.
         */
        private fun bindCity(city: MeltaZaPlace.City, holder: AddressViewHolder) {
            holder.titleView.text = city.name
            if (AccountUiConfig.isSmsLoginEnabled() || !AccountUiConfig.isLogoVisible()) {
                holder.arrowView.visibility = View.GONE
            } else {
                holder.arrowView.visibility = if (city.counties.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
            holder.itemView.setOnClickListener { view ->
                onCityClick(city, this@MeltaZaChooseCityFragment, view)
            }
        }

        /**
         * Uses the same arrow rule as bindCity, with provinces as the children checked.
         */
        private fun bindCountry(country: MeltaZaPlace.Country, holder: AddressViewHolder) {
            holder.titleView.text = country.name
            if (AccountUiConfig.isSmsLoginEnabled() || !AccountUiConfig.isLogoVisible()) {
                holder.arrowView.visibility = View.GONE
            } else {
                holder.arrowView.visibility = if (country.provinces.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
            holder.itemView.setOnClickListener { view ->
                onCountryClick(country, this@MeltaZaChooseCityFragment, view)
            }
        }

        /**
         * Counties have no lower level, so the arrow is always GONE here.
         */
        private fun bindCounty(county: MeltaZaPlace.County, holder: AddressViewHolder) {
            holder.titleView.text = county.name
            holder.arrowView.visibility = View.GONE
            holder.itemView.setOnClickListener { view ->
                onCountyClick(this@MeltaZaChooseCityFragment, county, view)
            }
        }

        /**
         * Uses the same arrow rule as bindCity, with cities as the children checked.
         */
        private fun bindProvince(province: MeltaZaPlace.Province, holder: AddressViewHolder) {
            holder.titleView.text = province.name
            if (AccountUiConfig.isSmsLoginEnabled() || !AccountUiConfig.isLogoVisible()) {
                holder.arrowView.visibility = View.GONE
            } else {
                holder.arrowView.visibility = if (province.cities.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
            holder.itemView.setOnClickListener { view ->
                onProvinceClick(province, this@MeltaZaChooseCityFragment, view)
            }
        }
    }
}
