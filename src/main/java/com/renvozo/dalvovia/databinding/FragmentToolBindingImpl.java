/*
 * Implements the tool fragment binding. The public constructor collects six view slots with
 * mapBindings, and the second constructor casts them in FragmentToolBinding's parameter order,
 * clears the root layout's tag and schedules a first pass. setVariable accepts only variable id 3,
 * and executeBindings only clears mDirtyFlags.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentToolBindingImpl extends FragmentToolBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 5 are filled from these ids; slot 0 is iconListLayoutId, whose tag the
    // constructor resets.
    sViewsWithIds.put(2131230875, 1);
    sViewsWithIds.put(2131232256, 2);
    sViewsWithIds.put(2131231155, 3);
    sViewsWithIds.put(2131231856, 4);
    sViewsWithIds.put(2131231207, 5);
  }
  public long mDirtyFlags = -1L;

  public FragmentToolBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array length 6 covers slots 0 through 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public FragmentToolBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (com.renvozo.dalvovia.widget.banner.BannerView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[3]
        , (com.renvozo.dalvovia.ui.tool.IconListLoadingView) bindings[5]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.view.View) bindings[2]
    );
    this.iconListLayoutId.setTag(null);
    setRootTag(root);
    invalidateAll();

  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Setting 0x2 makes hasPendingBindings return true until executeBindings next clears the
      // flags.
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
    // Any other id returns false; a non-listener argument for id 3 throws ClassCastException from
    // the cast.
    if (3 == variableId) {
      setClickListener((android.view.View.OnClickListener) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // After this, hasPendingBindings returns false until invalidateAll runs again, the only method
    // here that sets bits.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  /* flag mapping
      flag 0 (0x1L): clickListener
      flag 1 (0x2L): null
    flag mapping end*/

}
