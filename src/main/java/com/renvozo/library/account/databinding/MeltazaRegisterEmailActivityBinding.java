/*
 * Holds typed references for an email registration screen: a top bar, email and password fields, a
 * checkbox beside the password, a register button and a pressed-style text view. A subclass
 * supplies them through the constructor, and there are no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountCustomPressedTextView;
import com.renvozo.library.account.widget.MeltaZaClearEditText;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

public abstract class MeltazaRegisterEmailActivityBinding extends ViewDataBinding {

  @NonNull
  public final AccountCustomPressedTextView agreeRuleView;

  @NonNull
  public final AccountCustomButton registerButton;

  @NonNull
  public final MeltaZaClearEditText emailEdit;

  @NonNull
  public final MeltaZaClearEditText passwordEdit;

  @NonNull
  public final CheckBox passwordToggle;

  @NonNull
  public final MeltaZaNewTopBar topBar;

  public MeltazaRegisterEmailActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MeltaZaNewTopBar topBar, AccountCustomPressedTextView agreeRuleView,
      AccountCustomButton registerButton, ConstraintLayout claPassword,
      MeltaZaClearEditText emailEdit, MeltaZaClearEditText passwordEdit,
      FrameLayout fragmentAgreeRuleContent, CheckBox passwordToggle) {
    super(_bindingComponent, _root, _localFieldCount);
    // Parameter order, not field order, fixes which view lands in each field, so callers must pass
    // topBar first and agreeRuleView second.
    this.topBar = topBar;
    this.agreeRuleView = agreeRuleView;
    this.registerButton = registerButton;
    this.emailEdit = emailEdit;
    this.passwordEdit = passwordEdit;
    this.passwordToggle = passwordToggle;
  }
}
