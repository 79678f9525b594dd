/*
 * Holds typed references to the views of a half-screen title bar: the root container, left button,
 * right image, title text and custom title view. Callers reach them through fields instead of
 * lookups by id. The subclass supplies the views, and this constructor stores each one in a final
 * field after the base class records the root and the observed field count.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomTitleTextView;

public abstract class MeltazaHalfScreenTitileBarBinding extends ViewDataBinding {
    // views
    @NonNull
    public final ImageButton leftButton;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView rightImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final AccountCustomTitleTextView titleView;

    public MeltazaHalfScreenTitileBarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout rootLayout
        , ImageButton leftButton
        , ImageView rightImage
        , TextView titleText
        , AccountCustomTitleTextView titleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftButton = leftButton;
        this.rootLayout = rootLayout;
        this.rightImage = rightImage;
        this.titleText = titleText;
        this.titleView = titleView;
    }

}
