/*
 * Wraps a FrameLayout as a ViewBinding; getRoot returns the public root field, which is null until
 * set.
 */
package com.renvozo.finance.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MtfLoadingDialogBinding implements ViewBinding {
    @NonNull
    public FrameLayout root;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.root;
    }
}
