/*
 * Declares the view references and the bindable enabled value for the SMS login layout, leaving
 * setEnabled and the binding logic to a subclass. The constructor stores views that the subclass
 * has already looked up and cast; they are final, so they stay fixed for the life of the binding.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.MeltaZaClearEditText;

public abstract class ActivityAccountCloudDiskSmsLoginBinding extends ViewDataBinding {
  public ActivityAccountCloudDiskSmsLoginBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView smsButton, AccountCustomButton quickLoginButton,
      ConstraintLayout clyVerifyCode, CommonCloudDiskBinding cloudDiskBinding,
      MeltaZaClearEditText phoneNumEdit, EditText passwordEdit, FrameLayout frameLayout,
      ImageView sloganImage, TextView descriptionText) {
    // _localFieldCount goes to ViewDataBinding and sets how many observed fields the subclass can
    // track.
    super(_bindingComponent, _root, _localFieldCount);
    this.smsButton = smsButton;
    this.quickLoginButton = quickLoginButton;
    this.clyVerifyCode = clyVerifyCode;
    this.cloudDiskBinding = cloudDiskBinding;
    this.phoneNumEdit = phoneNumEdit;
    this.passwordEdit = passwordEdit;
    this.frameLayout = frameLayout;
    this.sloganImage = sloganImage;
    this.descriptionText = descriptionText;
  }
  @NonNull
  public final TextView smsButton;

  @NonNull
  public final AccountCustomButton quickLoginButton;

  @NonNull
  public final ConstraintLayout clyVerifyCode;

  /**
   * Nullable and not final; the subclass's setEnabled writes it, and a null value binds as false
   * there.
   */
  @Bindable
  public Boolean mEnabled;

  @NonNull
  public final CommonCloudDiskBinding cloudDiskBinding;

  @NonNull
  public final MeltaZaClearEditText phoneNumEdit;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView sloganImage;

  @NonNull
  public final TextView descriptionText;

  /**
   * Implementations are expected to store the value and request a rebind.
   */
  public abstract void setEnabled(@Nullable Boolean Enabled);
}
