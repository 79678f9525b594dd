/*
 * Stores twelve view references handed in by a subclass and declares two bindable Boolean
 * variables whose setters the subclass implements. The constructor only assigns fields in argument
 * order, so passing two ImageViews in swapped order would compile and bind the wrong views. The
 * argument named topBar is stored in titleBar.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.MeltaZaNewTopBar;

/**
 * Holds the views of the cloud-disk login header (common_cloud_disk) and its two variables:
 * enabled and compact set the margins that the implementation binds.
 */
public abstract class CommonCloudDiskBinding extends ViewDataBinding {
    @NonNull
    public final MeltaZaNewTopBar titleBar;
    @NonNull
    public final ImageView bgLyout;
    @NonNull
    public final ImageView ivCloudDisk;
    @NonNull
    public final ImageView clyDiskBg;
    @NonNull
    public final ImageView ivTransport;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final TextView tvTransport;
    @NonNull
    public final ImageView appIcon;
    @NonNull
    public final TextView userIdText;
    @NonNull
    public final TextView policyText;
    @NonNull
    public final TextView operatorText;
    @Bindable
    public Boolean mEnabled;
    @Bindable
    public Boolean mCompact;

    public CommonCloudDiskBinding(Object obj, View view, int i, MeltaZaNewTopBar topBar, ImageView bgLyout, ImageView ivCloudDisk, ImageView clyDiskBg, ImageView ivTransport, TextView tvDescription, TextView tvSubTitle, TextView tvTransport, ImageView appIcon, TextView userIdText, TextView policyText, TextView operatorText) {
        // obj, view and i go unchanged to ViewDataBinding as the binding component, the root and
        // the local field count.
        super(obj, view, i);
        this.titleBar = topBar;
        this.bgLyout = bgLyout;
        this.ivCloudDisk = ivCloudDisk;
        this.clyDiskBg = clyDiskBg;
        this.ivTransport = ivTransport;
        this.tvDescription = tvDescription;
        this.tvSubTitle = tvSubTitle;
        this.tvTransport = tvTransport;
        this.appIcon = appIcon;
        this.userIdText = userIdText;
        this.policyText = policyText;
        this.operatorText = operatorText;
    }

    /**
     * Abstract: the subclass decides how the value reaches mEnabled and the views.
     */
    public abstract void setEnabled(@Nullable Boolean enabled);

    public abstract void setCompact(@Nullable Boolean compact);
}
