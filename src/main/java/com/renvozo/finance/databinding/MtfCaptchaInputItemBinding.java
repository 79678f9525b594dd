/*
 * Wraps a plain View as a ViewBinding; getRoot returns the public root field, null until a caller
 * sets it.
 */
package com.renvozo.finance.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MtfCaptchaInputItemBinding implements ViewBinding {
    @NonNull
    public View root;

    @Override
    @NonNull
    public View getRoot() {
        return this.root;
    }
}
