/*
 * Supplies one CertificateClassifyFragment per type, built from the type's id and its position;
 * the page count always equals the list's size.
 */
package com.renvozo.dalvovia.ui.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renvozo.dalvovia.model.TypeListInfo

class HomePagerAdapter(fragment: HomeFragment, typeList: List<TypeListInfo>): FragmentStateAdapter(fragment) {

    private var types = typeList

    override fun createFragment(position: Int): Fragment {
        val typeInfo = types[position]
        return CertificateClassifyFragment.newInstance(typeInfo.id, position)
    }

    override fun getItemCount(): Int {
        return types.size
    }
}
