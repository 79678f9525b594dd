/*
 * Abstract data-binding base exposing three views as final fields assigned once in the
 * constructor: a root ConstraintLayout, a bottom navigation widget and a ViewPager2.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.renvozo.dalvovia.widget.MBottomNavigationView;

public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout mainRootLayout;
    @NonNull
    public final ViewPager2 contentPager;
    @NonNull
    public final MBottomNavigationView bottomNavigation;

    /**
     * The int goes to ViewDataBinding as its third argument. View arguments are stored by
     * position, so the ConstraintLayout named bottomNavigationView becomes mainRootLayout and the
     * MBottomNavigationView named mainRootLayout becomes bottomNavigation.
     */
    public ActivityMainBinding(Object localFieldId, View bindingComponent, int loginImage,
                               ConstraintLayout bottomNavigationView, MBottomNavigationView mainRootLayout, ViewPager2 headerTitleText) {
        super((Object)localFieldId, bindingComponent, loginImage);
        this.mainRootLayout = bottomNavigationView;
        this.bottomNavigation = mainRootLayout;
        this.contentPager = headerTitleText;
    }
}
