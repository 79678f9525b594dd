/*
 * Holds typed, non-null references to the views of a cloud-disk login screen, plus a nested
 * binding for an included layout, so callers reach them without looking them up by id. A subclass
 * passes every view in through the constructor and implements setChecked to take the bindable
 * checked value.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomButton;

public abstract class ActivityAccountCloudDiskLoginBinding extends ViewDataBinding {

  @NonNull
  public final AccountCustomButton loginButton;

  @NonNull
  public final TextView titleText;

  /**
   * This is a nested binding for an included layout, not a view, so its own views are reached
   * through it.
   */
  @NonNull
  public final CommonCloudDiskBinding cloudDiskLayout;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final TextView tipText;

  /**
   * Bindable, so data-binding listeners can react when it changes; it may be null, since
   * setChecked accepts a nullable value.
   */
  @Bindable
  public Boolean checked;

  public ActivityAccountCloudDiskLoginBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AccountCustomButton loginButton, TextView titleText,
      CommonCloudDiskBinding cloudDiskLayout, FrameLayout container, ImageView logoImage,
      TextView subtitleText, TextView agreementText, TextView tipText) {
    // Java requires the superclass call first; it records the binding component, root and local
    // field count before the final view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = loginButton;
    this.titleText = titleText;
    this.cloudDiskLayout = cloudDiskLayout;
    this.container = container;
    this.logoImage = logoImage;
    this.subtitleText = subtitleText;
    this.agreementText = agreementText;
    this.tipText = tipText;
  }

  public abstract void setChecked(@Nullable Boolean checked);
}
