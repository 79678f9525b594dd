/*
 * Holds typed references for a half-screen platform login dialog: a title view, a recycler view
 * and the binding of an included expandable-fragment layout. A subclass supplies them through the
 * constructor, and there are no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

public abstract class MeltazaPlatformLoginDialogFragmentBinding extends ViewDataBinding {

  @NonNull
  public final AccountPlatformExpandableFragmentBinding expandableFragment;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AccountHalfScreenTitleView titleView;

  public MeltazaPlatformLoginDialogFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AccountPlatformExpandableFragmentBinding expandableFragment,
      FrameLayout fragmentAgreeRuleContent, RecyclerView recyclerView,
      AccountHalfScreenTitleView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.expandableFragment = expandableFragment;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
  }
}
