/*
 * Base type for the home fragment binding. It exposes eighteen views of the home screen as final
 * fields, set once by the constructor from views a concrete binding found. It also holds the
 * clickListener variable, whose setter is left abstract, and it declares no inflate factory of its
 * own.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.renvozo.dalvovia.widget.AppLoadingView;
import com.renvozo.dalvovia.widget.banner.BannerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import pl.droidsonroids.gif.GifImageView;

/** The binding of layout/fragment_home.xml, with its variable clickListener. */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppLoadingView loadingView;

  @NonNull
  public final BannerView banner;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final GifImageView gifImage;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final GifImageView photoGifImage;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final ImageView guideImage;

  @NonNull
  public final LinearLayout topBarLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout photoLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout tabLayoutLinear;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View divider;

  /**
   * Null until a listener is stored; this base class declares the field but never reads it.
   */
  @Nullable
  protected View.OnClickListener mClickListener;

  /**
   * Takes the views in the same order as the fields. A caller must keep that order, because two
   * ConstraintLayout, two GifImageView, three ImageView and two LinearLayout parameters share
   * types, so a swapped pair still compiles and binds the wrong view.
   */
  protected FragmentHomeBinding(Object bindingComponent, View root, int localFieldCount,
      AppBarLayout appBar,
      AppLoadingView loadingView,
      BannerView banner,
      ConstraintLayout contentLayout,
      GifImageView gifImage,
      ConstraintLayout headerLayout,
      ImageView iconImage,
      GifImageView photoGifImage,
      ImageView bannerImage,
      ImageView guideImage,
      LinearLayout topBarLayout,
      SmartRefreshLayout refreshLayout,
      RelativeLayout photoLayout,
      TabLayout tabLayout,
      LinearLayout tabLayoutLinear,
      TextView titleText,
      ViewPager2 viewPager,
      View divider) {
    super(bindingComponent, root, localFieldCount);
    this.appBar = appBar;
    this.loadingView = loadingView;
    this.banner = banner;
    this.contentLayout = contentLayout;
    this.gifImage = gifImage;
    this.headerLayout = headerLayout;
    this.iconImage = iconImage;
    this.photoGifImage = photoGifImage;
    this.bannerImage = bannerImage;
    this.guideImage = guideImage;
    this.topBarLayout = topBarLayout;
    this.refreshLayout = refreshLayout;
    this.photoLayout = photoLayout;
    this.tabLayout = tabLayout;
    this.tabLayoutLinear = tabLayoutLinear;
    this.titleText = titleText;
    this.viewPager = viewPager;
    this.divider = divider;
  }

  /**
   * Left abstract, so how the listener reaches the views depends on the concrete binding.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
}
