/*
 * Feeds ViewPager2 the fragments held in a position-keyed map.
 */
package com.renvozo.dalvovia.ui.main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainAdapter(activity: MainActivity, private val fragments : Map<Int, Fragment>) : FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment {
        // Keys must run from 0 to size-1, because a missing key gives null and the cast throws.
        return fragments[position] as Fragment
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

}
