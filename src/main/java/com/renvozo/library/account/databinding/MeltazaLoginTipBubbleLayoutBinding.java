/*
 * Holds the single tipText view of the tip bubble layout; no bindable values are declared.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MeltazaLoginTipBubbleLayoutBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView tipText;

    /**
     * Stores the text view as the caller gives it.
     */
    public MeltazaLoginTipBubbleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView tipText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tipText = tipText;
    }
}
