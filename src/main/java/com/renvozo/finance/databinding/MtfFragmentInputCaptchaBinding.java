/*
 * Wraps a ConstraintLayout as a ViewBinding; getRoot returns the public root field, which stays
 * null until a caller assigns it.
 */
package com.renvozo.finance.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class MtfFragmentInputCaptchaBinding implements ViewBinding {
    @NonNull
    public ConstraintLayout root;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
