/*
 * Binds the home fragment's layout. The public constructor collects the layout's views into an
 * 18-slot array with mapBindings, and the second constructor casts each slot into a view field of
 * FragmentHomeBinding. The only variable is a click listener: setClickListener stores it, sets bit
 * 0x1 in mDirtyFlags and requests a rebind. executeBindings later snapshots and clears the flags,
 * and attaches the listener to topBarLayout if bit 0x1 or the invalidate-all bit 0x2 was set. The
 * setter, invalidateAll, hasPendingBindings and executeBindings touch mDirtyFlags only inside
 * synchronized (this).
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentHomeBindingImpl extends FragmentHomeBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Keys are view ids and values are slots in the bindings array, so mapBindings stores each
   * matching view at its slot; slots 0 and 1 have no entry here.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(2131232208, 2);
    sViewsWithIds.put(2131231858, 3);
    sViewsWithIds.put(2131230852, 4);
    sViewsWithIds.put(2131230873, 5);
    sViewsWithIds.put(2131231249, 6);
    sViewsWithIds.put(2131231977, 7);
    sViewsWithIds.put(2131231976, 8);
    sViewsWithIds.put(2131231160, 9);
    sViewsWithIds.put(2131231212, 10);
    sViewsWithIds.put(2131231859, 11);
    sViewsWithIds.put(2131231220, 12);
    sViewsWithIds.put(2131232263, 13);
    sViewsWithIds.put(2131231219, 14);
    sViewsWithIds.put(2131232262, 15);
    sViewsWithIds.put(2131230853, 16);
    sViewsWithIds.put(2131231316, 17);
  }
  /**
   * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x2 before
   * the object is returned.
   */
  public long mDirtyFlags = -1L;

  public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array length 18 must exceed the largest slot used, 17.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  public FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (com.google.android.material.appbar.AppBarLayout) bindings[4]
        , (com.renvozo.dalvovia.widget.AppLoadingView) bindings[16]
        , (com.renvozo.dalvovia.widget.banner.BannerView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (pl.droidsonroids.gif.GifImageView) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
        , (android.widget.ImageView) bindings[14]
        , (pl.droidsonroids.gif.GifImageView) bindings[12]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.LinearLayout) bindings[1]
        , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[11]
        , (com.google.android.material.tabs.TabLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.TextView) bindings[2]
        , (androidx.viewpager2.widget.ViewPager2) bindings[15]
        , (android.view.View) bindings[13]
    );
    // contentLayout (slot 0) and topBarLayout (slot 1) are the slots not listed in sViewsWithIds;
    // their tags are reset to null here.
    this.contentLayout.setTag(null);
    this.topBarLayout.setTag(null);
    setRootTag(root);
    invalidateAll();

  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs, so a pending 0x1 bit is replaced, but 0x2 alone still passes the
      // 0x3 test in executeBindings.
      mDirtyFlags = 0x2L;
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
    // Any id other than 3 returns false and stores nothing; a non-listener argument for id 3
    // throws ClassCastException from the cast.
    if (3 == variableId) {
      setClickListener((android.view.View.OnClickListener) variable);
    } else {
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

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false: the constructor passes 0 as the local field count, so there are no observed
    // fields to report.
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Snapshot and clear happen under one lock, so a setter running during this method sets a
      // fresh bit that survives for the next pass.
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener clickListener = mClickListener;
    // Example: after only setClickListener, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the
    // listener, which may be null, is set on topBarLayout.
    if ((dirtyFlags & 0x3L) != 0) {
      this.topBarLayout.setOnClickListener(clickListener);
    }
  }

  /* flag mapping
      flag 0 (0x1L): clickListener
      flag 1 (0x2L): null
    flag mapping end*/

}
