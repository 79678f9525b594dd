/*
 * Exposes the agreement checkbox image and the agreement text view of a login agreement layout as
 * final fields. The subclass constructor supplies them, and they are stored after the base class
 * records the root and the observed field count.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MeltazaLoginAgreeLayoutBinding extends ViewDataBinding {
    // views
    @NonNull
    public final ImageView chbAgreeRule;
    @NonNull
    public final TextView tvLoginAgreement;

    public MeltazaLoginAgreeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView chbAgreeRule
        , LinearLayout lyLoginAgreement
        , TextView tvLoginAgreement
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chbAgreeRule = chbAgreeRule;
        this.tvLoginAgreement = tvLoginAgreement;
    }

}
