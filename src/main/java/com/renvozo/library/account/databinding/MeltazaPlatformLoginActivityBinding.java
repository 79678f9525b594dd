/*
 * Holds typed references for a platform login screen: a slogan view with its background image, a
 * top bar, a recycler view and the binding of an included expandable-fragment layout. A subclass
 * passes these in through the constructor, and there are no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.widget.MeltaZaNewTopBar;
import com.renvozo.library.account.widget.AccountSloganView;

public abstract class MeltazaPlatformLoginActivityBinding extends ViewDataBinding {

  @NonNull
  public final AccountSloganView sloganView;

  @NonNull
  public final MeltaZaNewTopBar topBar;

  @NonNull
  public final AccountPlatformExpandableFragmentBinding expandableFragment;

  @NonNull
  public final ImageView sloganBackground;

  @NonNull
  public final RecyclerView recyclerView;

  public MeltazaPlatformLoginActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AccountSloganView sloganView, MeltaZaNewTopBar topBar,
      AccountPlatformExpandableFragmentBinding expandableFragment, FrameLayout fragmentAgreeRuleContent,
      ImageView sloganBackground, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sloganView = sloganView;
    this.topBar = topBar;
    // expandableFragment is a binding rather than a view, so its views are reached through it.
    this.expandableFragment = expandableFragment;
    this.sloganBackground = sloganBackground;
    this.recyclerView = recyclerView;
  }
}
