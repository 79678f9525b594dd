/*
 * Declares the abstract binding for the tool fragment, holding its banner, root ConstraintLayout,
 * loading view and RecyclerView, with the click-listener setter left to FragmentToolBindingImpl.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.dalvovia.ui.tool.IconListLoadingView;
import com.renvozo.dalvovia.widget.banner.BannerView;

public abstract class FragmentToolBinding extends ViewDataBinding {
  @NonNull
  public final BannerView banner;

  @NonNull
  public final ConstraintLayout iconListLayoutId;

  @NonNull
  public final IconListLoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Arguments are positional, and FragmentToolBindingImpl casts its bindings slots in this order,
   * so reordering parameters means changing that cast list too.
   */
  public FragmentToolBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BannerView banner, ConstraintLayout iconListLayoutId, FrameLayout iconListLayoutId1,
      IconListLoadingView loadingView, RecyclerView recyclerView, View topBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.iconListLayoutId = iconListLayoutId;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
}
