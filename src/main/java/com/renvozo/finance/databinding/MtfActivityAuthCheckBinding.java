/*
 * Wraps a LinearLayout as a ViewBinding; getRoot returns the public root field, which stays null
 * until a caller assigns it.
 */
package com.renvozo.finance.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MtfActivityAuthCheckBinding implements ViewBinding {
    @NonNull
    public LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }
}
