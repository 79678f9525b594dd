/*
 * A BottomNavigationView that drops its window-insets listener, zeroes its padding and clears the
 * item ripple color when it is constructed.
 */
package com.renvozo.dalvovia.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

class MBottomNavigationView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : BottomNavigationView(context, attributeSet, defStyle) {

    init {
        setOnApplyWindowInsetsListener(null)
        setPadding(0, 0, 0, 0)
        itemRippleColor = null
    }

}
