/*
 * Implements the me fragment binding. The public constructor collects 66 view slots with
 * mapBindings, and the second constructor casts them into FragmentMeBinding's fields and clears
 * the bound views' tags; invalidateAll then schedules a first pass. Each of the five setters
 * stores its value, ORs one bit into mDirtyFlags (0x1 listener, 0x2 logged-in, 0x4 order
 * visibility, 0x8 selected order, 0x10 group visibility), notifies property observers and requests
 * a rebind. executeBindings snapshots and clears the flags under the lock, then updates only the
 * views whose input bits, or the invalidate-all bit 0x20, were set.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import com.renvozo.dalvovia.R;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvozo.dalvovia.model.OrderSelectedInfo;

import app.binding.BindingAdapters;

public class FragmentMeBindingImpl extends FragmentMeBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps view ids to bindings slots 22 through 65. Slots 0 through 21 have no entry here, and they
   * are exactly the views whose tags the constructor resets.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(2131230852, 22);
    sViewsWithIds.put(2131231035, 23);
    sViewsWithIds.put(2131232029, 24);
    sViewsWithIds.put(2131231772, 25);
    sViewsWithIds.put(2131231247, 26);
    sViewsWithIds.put(2131232163, 27);
    sViewsWithIds.put(2131231309, 28);
    sViewsWithIds.put(2131232212, 29);
    sViewsWithIds.put(2131231245, 30);
    sViewsWithIds.put(2131231141, 31);
    sViewsWithIds.put(2131231303, 32);
    sViewsWithIds.put(2131232200, 33);
    sViewsWithIds.put(2131230930, 34);
    sViewsWithIds.put(2131230991, 35);
    sViewsWithIds.put(2131231284, 36);
    sViewsWithIds.put(2131232171, 37);
    sViewsWithIds.put(2131231281, 38);
    sViewsWithIds.put(2131231280, 39);
    sViewsWithIds.put(2131232208, 40);
    sViewsWithIds.put(2131231283, 41);
    sViewsWithIds.put(2131230992, 42);
    sViewsWithIds.put(2131232114, 43);
    sViewsWithIds.put(2131230993, 44);
    sViewsWithIds.put(2131232116, 45);
    sViewsWithIds.put(2131230994, 46);
    sViewsWithIds.put(2131231352, 47);
    sViewsWithIds.put(2131231287, 48);
    sViewsWithIds.put(2131232178, 49);
    sViewsWithIds.put(2131231286, 50);
    sViewsWithIds.put(2131231299, 51);
    sViewsWithIds.put(2131232193, 52);
    sViewsWithIds.put(2131232192, 53);
    sViewsWithIds.put(2131231298, 54);
    sViewsWithIds.put(2131231244, 55);
    sViewsWithIds.put(2131232077, 56);
    sViewsWithIds.put(2131231285, 57);
    sViewsWithIds.put(2131232175, 58);
    sViewsWithIds.put(2131231240, 59);
    sViewsWithIds.put(2131232069, 60);
    sViewsWithIds.put(2131231252, 61);
    sViewsWithIds.put(2131232092, 62);
    sViewsWithIds.put(2131231880, 63);
    sViewsWithIds.put(2131232209, 64);
    sViewsWithIds.put(2131232030, 65);
  }
  /**
   * Taken from slot 0 of the bindings array; its tag is reset in the constructor.
   */
  @NonNull
  public final RelativeLayout mboundView0;
  /**
   * Holds one bit per variable plus 0x20 for invalidate-all, per the mapping at the end of the
   * class; the initial -1 is replaced by 0x20 in the constructor.
   */
  public long mDirtyFlags = -1L;

  public FragmentMeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array length 66 must exceed the largest slot used in sViewsWithIds, 65.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 66, sIncludes, sViewsWithIds));
  }

  public FragmentMeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (com.google.android.material.appbar.AppBarLayout) bindings[22]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[34]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[35]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[42]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[44]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[46]
        , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[23]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
        , (androidx.cardview.widget.CardView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
        , (androidx.constraintlayout.widget.Group) bindings[14]
        , (android.widget.ImageView) bindings[59]
        , (android.widget.ImageView) bindings[55]
        , (android.widget.ImageView) bindings[30]
        , (android.widget.ImageView) bindings[5]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[26]
        , (android.widget.ImageView) bindings[61]
        , (android.widget.ImageView) bindings[39]
        , (android.widget.ImageView) bindings[38]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[7]
        , (android.widget.ImageView) bindings[41]
        , (android.widget.ImageView) bindings[36]
        , (android.widget.ImageView) bindings[57]
        , (android.widget.ImageView) bindings[50]
        , (android.widget.ImageView) bindings[48]
        , (android.widget.ImageView) bindings[54]
        , (android.widget.ImageView) bindings[51]
        , (android.widget.ImageView) bindings[21]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.ImageView) bindings[28]
        , (com.airbnb.lottie.LottieAnimationView) bindings[47]
        , (androidx.core.widget.NestedScrollView) bindings[25]
        , (android.widget.RelativeLayout) bindings[63]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[24]
        , (android.view.View) bindings[65]
        , (android.widget.TextView) bindings[60]
        , (android.widget.TextView) bindings[56]
        , (android.widget.TextView) bindings[62]
        , (android.widget.TextView) bindings[43]
        , (android.widget.TextView) bindings[45]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[37]
        , (android.widget.TextView) bindings[58]
        , (android.widget.TextView) bindings[49]
        , (android.widget.TextView) bindings[53]
        , (android.widget.TextView) bindings[52]
        , (android.widget.TextView) bindings[33]
        , (android.widget.TextView) bindings[40]
        , (android.widget.TextView) bindings[64]
        , (android.widget.TextView) bindings[29]
    );
    // The tags of all views in slots 0 to 21 are reset to null before the first binding pass.
    this.btnOrderToPay.setTag(null);
    this.btnReLogin.setTag(null);
    this.cardAbout.setTag(null);
    this.cardAddress.setTag(null);
    this.cardCs.setTag(null);
    this.cardSettings.setTag(null);
    this.containerCardPayCount.setTag(null);
    this.cardOrders.setTag(null);
    this.containerOrderState.setTag(null);
    this.containerCardPayPrice.setTag(null);
    this.containerTabAllOrder.setTag(null);
    this.containerUser.setTag(null);
    this.groupLogin.setTag(null);
    this.imgAvatar.setTag(null);
    this.imgOrder.setTag(null);
    this.imgSettings.setTag(null);
    mboundView0 = (android.widget.RelativeLayout) bindings[0];
    mboundView0.setTag(null);
    this.tvUserName.setTag(null);
    this.tvOrderDateDetails.setTag(null);
    this.tvOrderNo.setTag(null);
    this.tvOrderCreate.setTag(null);
    this.tvOrderTitle.setTag(null);
    setRootTag(root);
    // Called last so the first pass sees every field assigned. At that point every variable is at
    // its default: null listener, false booleans and null order.
    invalidateAll();

  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Overwrites rather than ORs, but 0x20 is part of every mask tested in executeBindings, so
      // every branch still runs on the next pass.
      mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Dispatches by variable id to the matching setter, and an unknown id returns false. For ids
    // 7, 6 and 5 the argument must be a non-null Boolean, because the cast unboxes it and null
    // throws NullPointerException.
    if (3 == variableId) {
      setClickListener((android.view.View.OnClickListener) variable);
    }
    else if (7 == variableId) {
      setIsLoggedIn((boolean) variable);
    }
    else if (6 == variableId) {
      setIsOrderVisible((boolean) variable);
    }
    else if (10 == variableId) {
      setSelectedOrder((com.renvozo.dalvovia.model.OrderSelectedInfo) variable);
    }
    else if (5 == variableId) {
      setIsGroupVisible((boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  /**
   * Each setter writes the field before taking the lock to set its bit, so a pass that later takes
   * the same lock and sees the bit also sees the new value.
   */
  @Override
  public void setIsLoggedIn(boolean IsLoggedIn) {
    this.mIsLoggedIn = IsLoggedIn;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  @Override
  public void setIsOrderVisible(boolean IsOrderVisible) {
    this.mIsOrderVisible = IsOrderVisible;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
  @Override
  public void setSelectedOrder(@Nullable OrderSelectedInfo SelectedOrder) {
    this.mSelectedOrder = SelectedOrder;
    synchronized (this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }
  @Override
  public void setIsGroupVisible(boolean IsGroupVisible) {
    this.mIsGroupVisible = IsGroupVisible;
    synchronized (this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false: the constructor passes 0 as the local field count, so there are no observed
    // fields.
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Clearing inside the same lock as the snapshot means a setter that runs during this pass
      // leaves its bit set for the next one.
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener clickListener = mClickListener;
    boolean isLoggedIn = mIsLoggedIn;
    boolean isOrderVisible = mIsOrderVisible;
    OrderSelectedInfo selectedOrder = mSelectedOrder;
    boolean isGroupVisible = mIsGroupVisible;
    // Computed only when bit 0x2 or 0x20 is dirty. Otherwise it stays false, and it is not read
    // because the matching branch below is also skipped.
    boolean notLoggedIn = (dirtyFlags & 0x22L) != 0 ? !isLoggedIn : false;
    java.lang.String orderCreateText = null;
    java.lang.String orderNoText = null;
    java.lang.String selectedOrderSubject = null;
    java.lang.String selectedOrderThumbImg = null;
    int selectedOrderStatus = 0;
    int selectedOrderPipPay = 0;

    // Runs when the order (0x8), its visibility (0x4) or everything (0x20) changed, because
    // loadImageFromUrl needs the thumbnail whenever either input changes.
    if ((dirtyFlags & 0x2cL) != 0) {

        // The texts are rebuilt only for 0x8 or 0x20. Example: after setIsOrderVisible alone,
        // dirtyFlags is 0x4 and 0x4 & 0x28 is 0, so the order texts keep their values while the
        // image call is repeated.
        if ((dirtyFlags & 0x28L) != 0) {
            java.lang.String selectedOrderCreateAt = null;
            java.lang.String selectedOrderOutPayId = null;

            // With a null order, status and pay stay 0 and subject stays null.
            if (selectedOrder != null) {
              selectedOrderCreateAt = selectedOrder.getCreateAt();
              selectedOrderOutPayId = selectedOrder.getOutPayId();
              selectedOrderSubject = selectedOrder.getSubject();
              selectedOrderStatus = selectedOrder.getStatus();
              selectedOrderPipPay = selectedOrder.getPipPay();
            }
            // Each text is a string resource, read through the target view's resources, followed
            // by the order's value.
            orderCreateText = tvOrderCreate.getResources().getString(2131756041) + selectedOrderCreateAt;
            orderNoText = tvOrderNo.getResources().getString(2131756040) + selectedOrderOutPayId;
        }

        if (selectedOrder != null) {
          selectedOrderThumbImg = selectedOrder.getThumbImg();
        }
    }
    // Follows the same pattern as notLoggedIn, for bits 0x10 and 0x20.
    boolean notGroupVisible = (dirtyFlags & 0x30L) != 0 ? !isGroupVisible : false;

    // Example: setClickListener alone gives dirtyFlags 0x1, and 0x1 & 0x21 is nonzero, so only
    // this branch runs; no visibility, image or text is touched.
    if ((dirtyFlags & 0x21L) != 0) {
          this.btnOrderToPay.setOnClickListener(clickListener);
          this.btnReLogin.setOnClickListener(clickListener);
          this.cardAbout.setOnClickListener(clickListener);
          this.cardAddress.setOnClickListener(clickListener);
          this.cardCs.setOnClickListener(clickListener);
          this.cardSettings.setOnClickListener(clickListener);
          this.containerCardPayCount.setOnClickListener(clickListener);
          this.containerOrderState.setOnClickListener(clickListener);
          this.containerCardPayPrice.setOnClickListener(clickListener);
          this.containerTabAllOrder.setOnClickListener(clickListener);
          this.containerUser.setOnClickListener(clickListener);
          this.imgAvatar.setOnClickListener(clickListener);
          this.imgSettings.setOnClickListener(clickListener);
          this.tvUserName.setOnClickListener(clickListener);
          // The me tab's header, order cards and rows, found by id.
          for (int id : new int[] {R.id.tv_order_detail, R.id.tv_feedback, R.id.tv_go_home, R.id.layout_wallet,
              R.id.layout_coupon, R.id.tv_login, R.id.img_arrow, R.id.img_vip, R.id.tv_strategies,
              R.id.layout_service_items, R.id.tv_rate_app, R.id.tv_score, R.id.tv_about, R.id.tv_service_center}) {
            // The lookup walks the root's view tree on each pass. An id with no view in this
            // layout returns null and is skipped, so the list may name views the layout lacks.
            android.view.View view = getRoot().findViewById(id);
            if (view != null) {
              view.setOnClickListener(clickListener);
            }
          }
    }
    // cardOrders receives isLoggedIn and containerOrderState its negation; both are set in the
    // same branch, so they are always updated together.
    if ((dirtyFlags & 0x22L) != 0) {
          BindingAdapters.setGone(this.cardOrders, isLoggedIn);
          BindingAdapters.setGone(this.containerOrderState, notLoggedIn);
    }
    if ((dirtyFlags & 0x30L) != 0) {
          BindingAdapters.setGone(this.groupLogin, notGroupVisible);
    }
    if ((dirtyFlags & 0x2cL) != 0) {
          // The thumbnail is null when there is no order; isOrderVisible is passed alongside it
          // unchanged.
          BindingAdapters.loadImageFromUrl(this.imgOrder, selectedOrderThumbImg, isOrderVisible);
    }
    if ((dirtyFlags & 0x28L) != 0) {
          // Status and pay are passed as the two int arguments of setPayStatus; with no order,
          // both are 0.
          BindingAdapters.setPayStatus(this.tvOrderDateDetails, selectedOrderStatus, selectedOrderPipPay);
          TextViewBindingAdapter.setText(this.tvOrderNo, orderNoText);
          TextViewBindingAdapter.setText(this.tvOrderCreate, orderCreateText);
          TextViewBindingAdapter.setText(this.tvOrderTitle, selectedOrderSubject);
    }
  }

  /* flag mapping
      flag 0 (0x1L): clickListener
      flag 1 (0x2L): isLoggedIn
      flag 2 (0x4L): isOrderVisible
      flag 3 (0x8L): selectedOrder
      flag 4 (0x10L): isGroupVisible
      flag 5 (0x20L): null
    flag mapping end*/
}
