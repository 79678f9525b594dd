/*
 * Declares the abstract binding for the me fragment: five @Bindable variables (a click listener,
 * three booleans and the selected order) and the view references the layout exposes. Most view
 * fields are passed in positionally by FragmentMeBindingImpl, which casts them from its bindings
 * array. Ten further fields are looked up by id under the root after those assignments. The
 * variable setters are abstract, so storing a value, marking it dirty and scheduling a rebind all
 * happen in the implementation, while the two getters here only read the stored fields.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.imageview.ShapeableImageView;
import com.renvozo.dalvovia.R;
import com.renvozo.dalvovia.model.OrderSelectedInfo;

public abstract class FragmentMeBinding extends ViewDataBinding {
  /**
   * Written by setClickListener. When bit 0x1 or 0x20 is dirty, the implementation attaches it to
   * fourteen bound views and to any view found under the root for a fixed list of ids. Assigning
   * the field directly sets no dirty bit, so nothing is rebound.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * When bit 0x2 or 0x20 is dirty, the implementation passes this to BindingAdapters.setGone for
   * cardOrders and its negation for containerOrderState, so the two views always receive opposite
   * values.
   */
  @Bindable
  public boolean mIsLoggedIn;

  /**
   * Passed unchanged, together with the order's thumbnail, to BindingAdapters.loadImageFromUrl for
   * imgOrder.
   */
  @Bindable
  public boolean mIsOrderVisible;

  /**
   * May be null; the implementation then leaves status and pay at 0 and subject and thumbnail at
   * null when rebinding the order views.
   */
  @Bindable
  public OrderSelectedInfo mSelectedOrder;

  /**
   * Inverted before use: the implementation hands the negation of this value to
   * BindingAdapters.setGone for groupLogin.
   */
  @Bindable
  public boolean mIsGroupVisible;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView btnOrderToPay;

  @NonNull
  public final TextView btnReLogin;

  @NonNull
  public final TextView btnUserExit;

  @NonNull
  public final ConstraintLayout cardAbout;

  @NonNull
  public final ConstraintLayout cardAddress;

  @NonNull
  public final ConstraintLayout cardTabs;

  @NonNull
  public final ConstraintLayout cardTabs2;

  @NonNull
  public final ConstraintLayout cardTabs3;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ConstraintLayout cardCs;

  @NonNull
  public final ConstraintLayout cardSettings;

  @NonNull
  public final ConstraintLayout containerCardPayCount;

  @NonNull
  public final CardView cardOrders;

  @NonNull
  public final ConstraintLayout containerOrderState;

  @NonNull
  public final ConstraintLayout containerCardPayPrice;

  @NonNull
  public final ConstraintLayout containerTabAllOrder;

  @NonNull
  public final ConstraintLayout containerUser;

  @NonNull
  public final Group groupLogin;

  @NonNull
  public final ImageView imgAvatarBg;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ShapeableImageView imgAvatar01;

  @NonNull
  public final ShapeableImageView imgOrder;

  @NonNull
  public final ImageView imgSettings;

  @NonNull
  public final ImageView imgSettings01;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final RelativeLayout topBarLayout;

  @NonNull
  public final View view01;

  @NonNull
  public final TextView tvMemberLevel;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvOrderDateDetails;

  @NonNull
  public final TextView tvOrderNo;

  @NonNull
  public final TextView tvOrderCreate;

  @NonNull
  public final TextView tvOrderTitle;

  @NonNull
  public final TextView tvPayCount;

  @NonNull
  public final TextView tvPayPrice;

  @NonNull
  public final TextView tvUserName01;

  /** Views of the me tab's header, VIP row and order cards, found by id in the layout. */
  public final ConstraintLayout layoutHeader;
  public final TextView tvPayMethod;
  public final View dividerView;
  public final ShapeableImageView imgVip;
  public final ImageView imgBadge;
  public final TextView tvPrice;
  public final TextView tvVersion;
  public final ConstraintLayout layoutWallet;
  public final ConstraintLayout layoutCoupon;
  public final ConstraintLayout layoutFeedback;

  /**
   * Arguments are positional, so FragmentMeBindingImpl's cast list must match this order exactly;
   * inserting or reordering a parameter shifts later views into the wrong fields or stops the call
   * from compiling.
   */
  public FragmentMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, TextView btnOrderToPay, TextView btnReLogin,
      TextView btnUserExit, ConstraintLayout cardAbout, ConstraintLayout cardAddress,
      ConstraintLayout headerLayout, ConstraintLayout cardTabs, ConstraintLayout cardTabs2,
      ConstraintLayout cardTabs3, CollapsingToolbarLayout collapsingToolbar,
      ConstraintLayout cardCs, ConstraintLayout cardSettings,
      ConstraintLayout containerCardPayCount, CardView cardOrders,
      ConstraintLayout containerOrderState, ConstraintLayout containerCardPayPrice,
      ConstraintLayout containerTabAllOrder, ConstraintLayout containerUser,
      ConstraintLayout contentLayout, Group groupLogin, ImageView imgAbout,
      ImageView imgAddress, ImageView imgAvatarBg, ImageView imgAvatar,
      ShapeableImageView imgAvatar01, ImageView imgCs, ImageView imgMembershipCenter,
      ImageView imgNextTabDetails01, ShapeableImageView imgOrder, ImageView imgTabAllOrder,
      ImageView imgTabWaitPay, ImageView imgTabWaitReceipt, ImageView imgUserBadge01,
      ImageView imgUserBadge02, ImageView imgUserIcon02, ImageView imgNextTabDetails02,
      ImageView imgSettings, ImageView imgSettingsArrow, ImageView imgSettings01,
      LottieAnimationView loadingView, NestedScrollView scrollContent,
      RelativeLayout topBarLayout, MaterialToolbar toolbar, View view01,
      TextView tvAbout, TextView tvAddress, TextView tvBuyer, TextView tvCardTabsDetails,
      TextView tvCardTabsDetails01, TextView tvMemberLevel, TextView tvUserName,
      TextView tvOrderDateDetails, TextView tvOrderNo, TextView tvOrderCreate,
      TextView tvOrderTitle, TextView tvCardTabsTitle, TextView tvCardTabsTitle01,
      TextView tvCs, TextView tvOrderDateTitle, TextView tvPayCountTitle,
      TextView tvPayCount, TextView tvPayPriceTitle, TextView tvPayPrice,
      TextView tvUserName01) {
    // The implementation passes 0 for _localFieldCount, so no observable fields are tracked by
    // this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.btnOrderToPay = btnOrderToPay;
    this.btnReLogin = btnReLogin;
    this.btnUserExit = btnUserExit;
    this.cardAbout = cardAbout;
    this.cardAddress = cardAddress;
    this.cardTabs = cardTabs;
    this.cardTabs2 = cardTabs2;
    this.cardTabs3 = cardTabs3;
    this.collapsingToolbar = collapsingToolbar;
    this.cardCs = cardCs;
    this.cardSettings = cardSettings;
    this.containerCardPayCount = containerCardPayCount;
    this.cardOrders = cardOrders;
    this.containerOrderState = containerOrderState;
    this.containerCardPayPrice = containerCardPayPrice;
    this.containerTabAllOrder = containerTabAllOrder;
    this.containerUser = containerUser;
    this.groupLogin = groupLogin;
    this.imgAvatarBg = imgAvatarBg;
    this.imgAvatar = imgAvatar;
    this.imgAvatar01 = imgAvatar01;
    this.imgOrder = imgOrder;
    this.imgSettings = imgSettings;
    this.imgSettings01 = imgSettings01;
    this.scrollContent = scrollContent;
    this.topBarLayout = topBarLayout;
    this.view01 = view01;
    this.tvMemberLevel = tvMemberLevel;
    this.tvUserName = tvUserName;
    this.tvOrderDateDetails = tvOrderDateDetails;
    this.tvOrderNo = tvOrderNo;
    this.tvOrderCreate = tvOrderCreate;
    this.tvOrderTitle = tvOrderTitle;
    this.tvPayCount = tvPayCount;
    this.tvPayPrice = tvPayPrice;
    this.tvUserName01 = tvUserName01;
    // These lookups run after the assignments above and search _root's whole view tree. Each
    // assignment infers the view type from the field, so a view of another type under that id
    // throws ClassCastException.
    this.layoutHeader = _root.findViewById(R.id.layout_header);
    this.tvPayMethod = _root.findViewById(R.id.tv_pay_method);
    this.dividerView = _root.findViewById(R.id.divider_view);
    this.imgVip = _root.findViewById(R.id.img_vip);
    this.imgBadge = _root.findViewById(R.id.img_badge);
    this.tvPrice = _root.findViewById(R.id.tv_price);
    this.tvVersion = _root.findViewById(R.id.tv_version);
    this.layoutWallet = _root.findViewById(R.id.layout_wallet);
    this.layoutCoupon = _root.findViewById(R.id.layout_coupon);
    this.layoutFeedback = _root.findViewById(R.id.layout_feedback);
  }

  /**
   * Implemented in FragmentMeBindingImpl. Each setter stores the value, sets the variable's dirty
   * bit under the lock, notifies observers and then requests a rebind.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  public abstract void setIsLoggedIn(boolean IsLoggedIn);

  /**
   * Returns the stored value even if the matching views have not been rebound yet.
   */
  public boolean getIsLoggedIn() {
    return mIsLoggedIn;
  }

  public abstract void setIsOrderVisible(boolean IsOrderVisible);

  public abstract void setSelectedOrder(@Nullable OrderSelectedInfo SelectedOrder);

  /**
   * Null until setSelectedOrder is called with an order, and null again after it is called with
   * null.
   */
  @Nullable
  public OrderSelectedInfo getSelectedOrder() {
    return mSelectedOrder;
  }

  public abstract void setIsGroupVisible(boolean IsGroupVisible);
}
