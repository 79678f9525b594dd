/*
 * Abstract data-binding base holding four views as final fields set once by the constructor: a
 * CommonWebView, two ImageViews and a TextView. The first three arguments go to ViewDataBinding.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvozo.webview.core.CommonWebView;

public abstract class ActivityPrivacyBinding extends ViewDataBinding {
    @NonNull
    public final CommonWebView webView;
    @NonNull
    public final ImageView backImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView shareImage;

    /**
     * Fields are filled by position. backImage comes from backImage2, and shareImage from
     * imageView rather than from the View-typed argument named shareImage. titleText comes from
     * titleText, and webView from gifImage.
     */
    public ActivityPrivacyBinding(Object localFieldId, View bindingComponent, int backImage,
                                  ConstraintLayout root, ImageView imageView, ImageView backImage2, TextView titleText,
                                  View shareImage, CommonWebView gifImage) {
        super((Object)localFieldId, bindingComponent, backImage);
        this.backImage = backImage2;
        this.shareImage = imageView;
        this.titleText = titleText;
        this.webView = gifImage;
    }
}
