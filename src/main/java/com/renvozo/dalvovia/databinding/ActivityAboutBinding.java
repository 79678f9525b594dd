/*
 * Abstract data-binding base that exposes four views of one layout as final public fields. A
 * subclass finds the views and passes them in, and the first three constructor arguments go
 * unchanged to ViewDataBinding.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityAboutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Arguments are stored by position, not by matching names. logoImage keeps its own argument,
     * versionText comes from textText, titleText from layoutText and rootLayout from loginImage.
     */
    public ActivityAboutBinding(Object localFieldId, View bindingComponent, int rootLayout,
                                FrameLayout root, ImageView userImage, ImageView logoImage, LinearLayout userText, TextView versionText,
                                TextView layoutText, TextView textText, ConstraintLayout loginImage) {
        super((Object)localFieldId, bindingComponent, rootLayout);
        this.logoImage = logoImage;
        this.versionText = textText;
        this.titleText = layoutText;
        this.rootLayout = loginImage;
    }
}
