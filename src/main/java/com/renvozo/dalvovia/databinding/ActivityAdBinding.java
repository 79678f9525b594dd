/*
 * Abstract data-binding base exposing four views of one layout as final fields, filled once from
 * the constructor; the first three arguments go to ViewDataBinding.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityAdBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout adRootLayout;
    @NonNull
    public final ImageView adImage;
    @NonNull
    public final ImageView closeImage;
    @NonNull
    public final TextView adTitle;

    /**
     * Stored by position: adRootLayout takes root, adImage takes userImage, closeImage takes
     * logoImage and adTitle takes userText.
     */
    public ActivityAdBinding(Object localFieldId, View bindingComponent, int rootLayout,
                             ConstraintLayout root, ImageView userImage, ImageView logoImage, TextView userText) {
        super((Object)localFieldId, bindingComponent, rootLayout);
        this.adRootLayout = root;
        this.adImage = userImage;
        this.closeImage = logoImage;
        this.adTitle = userText;
    }
}
