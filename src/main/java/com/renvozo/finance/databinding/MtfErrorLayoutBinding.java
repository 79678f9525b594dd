/*
 * Wraps a RelativeLayout as a ViewBinding; getRoot returns the public root field, which stays null
 * until a caller assigns it.
 */
package com.renvozo.finance.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MtfErrorLayoutBinding implements ViewBinding {
    @NonNull
    public RelativeLayout root;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }
}
