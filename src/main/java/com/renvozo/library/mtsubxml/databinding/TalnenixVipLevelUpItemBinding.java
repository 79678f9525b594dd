/*
 * Exposes a LinearLayoutCompat held in a public field as this binding's root, and getRoot returns
 * whatever that field holds at the time of the call.
 */
package com.renvozo.library.mtsubxml.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

@SuppressWarnings("unused")
public final class TalnenixVipLevelUpItemBinding implements ViewBinding {
    @NonNull
    public LinearLayoutCompat root;

    @Override
    @NonNull
    public final LinearLayoutCompat getRoot() {
        return this.root;
    }
}
